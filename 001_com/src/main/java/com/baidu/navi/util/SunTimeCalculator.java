/*
 * Computes today's sunrise and sunset for a latitude and longitude, using the device calendar date
 * at noon. calculateSunTimes turns the date into a day count with toJulianDay and gets the sun's
 * ecliptic longitude from sunEclipticLongitude. From that it derives the declination, an
 * equation-of-time term in minutes and the sunrise hour angle. fillTime then shifts the results
 * from a longitude-based zone to UTC+8. The shared instance keeps eclipticLongitude, meanAnomaly
 * and sunPathOffset in fields that every calculation overwrites.
 */
package com.baidu.navi.util;

import java.util.Calendar;

/**
 * 根据天文算法,计算日出日落时间 传递给这个工具类请求的经纬度，这个工具类将计算给出日出日落时间
 * 本工具类计算得到的是东八区的日出日落时间（H:M格式）
 */
public class SunTimeCalculator {

    private static final double PI = 3.141592653589793;
    private static final double TWO_PI = 6.283185307179586;
    private static final double RAD_TO_DEG = 57.29577951308232;
    private static final double DEG_TO_RAD = 0.017453292519943295;
    private static final double HORIZON_FACTOR = .53;
    private static final double REFRACTION_ANGLE = .5666666666666667;
    /**
     * Created lazily on the first getInstance call.
     */
    private static SunTimeCalculator instance = null;

    /**
     * Written by sunEclipticLongitude and by calculateSunTimes during each calculation, and read
     * later in the same calculation.
     */
    private double eclipticLongitude, sunPathOffset, meanAnomaly;

    public static SunTimeCalculator getInstance() {
        if (instance == null) {
            instance = new SunTimeCalculator();
        }
        return instance;
    }

    private SunTimeCalculator() {
    }

    /**
     * A mutable int holder, so fillTime can write an hour or a minute through a parameter.
     */
    private class TimeComponent {
        int value;

        public int getValue() {
            return value;
        }

        public void setValue(int newValue) {
            value = newValue;
        }
    }

    public class SunTimes {
        // 无特殊情况下：日出发生的时、分
        private TimeComponent sunriseHour = new TimeComponent();
        private TimeComponent sunriseMinute = new TimeComponent();
        // 无特殊情况下：日落发生的时、分
        private TimeComponent sunsetHour = new TimeComponent();
        private TimeComponent sunsetMinute = new TimeComponent();

        public int getSunriseHour() {
            return sunriseHour.getValue();
        }

        public int getSunriseMinute() {
            return sunriseMinute.getValue();
        }

        public int getSunsetHour() {
            return sunsetHour.getValue();
        }

        public int getSunsetMinute() {
            return sunsetMinute.getValue();
        }

    }

    /**
     * Returns days counted from noon on 1 January 2000, using Java integer division that truncates
     * toward zero. Example for 2000-01-01 at hour 12: 2000*-7/4 = -3500, 275/9 = 30, plus day 1
     * and 734000 gives 730531, minus 730531.5 is -0.5, and 12/24 brings it to 0.
     */
    private double toJulianDay(int year, int month, int day, float hour) {
        long julianDay = 0;
        julianDay += (year + (month + 9) / 12) * -7 / 4;
        julianDay += 275 * month / 9;
        julianDay += day;
        return julianDay + (long) year * 367 - 730531.5 + hour / 24.0;
    }

    /**
     * Reduces an angle in radians into [0, 2π). Example: -1 becomes -1 after removing whole turns,
     * and adding 2π gives about 5.283.
     */
    private double normalizeAngle(double angle) {
        angle = angle / TWO_PI;
        angle = TWO_PI * (angle - (long) angle);
        if (angle < 0) {
            angle += TWO_PI;
        }
        return angle;
    }

    /**
     * Returns the hour angle between sunrise and noon in radians. The offset is negated for
     * southern latitudes. Example: at latitude 0 the tangent product is 0, so the result is π/2,
     * which is 6 hours before noon.
     */
    private double sunriseHourAngle(double lat, double declination) {
        // 大气折射加太阳半径（REFRACTION_ANGLE + HORIZON_FACTOR / 2 度），单位：弧度
        double calc = 0.014515321612419507;
        if (lat < 0) {
            calc = -calc;
        }
        calc += declination;
        calc = Math.tan(calc) * Math.tan(DEG_TO_RAD * lat);
        // Products above 0.99999 are set to 1, giving an angle of π, which is 12 hours.
        if (calc > .99999) {
            calc = 1;
        }
        return (Math.PI / 2) + Math.asin(calc);
    }

    /**
     * Same calculation as sunriseHourAngle, but with the sun 6 degrees further below the horizon.
     */
    private double civilTwilightHourAngle(double lat, double declination) {
        // 6 度，单位：弧度
        double calc = 0.10471975511965978;
        if (lat < 0) {
            calc = -calc;
        }
        calc += declination;
        calc = Math.tan(calc) * Math.tan(DEG_TO_RAD * lat);
        if (calc > .99999) {
            calc = 1;
        }
        return (Math.PI / 2) + Math.asin(calc);
    }

    /**
     * Stores the mean longitude and the mean anomaly in fields that calculateSunTimes reads
     * afterwards, so it must run before they are used.
     */
    private double sunEclipticLongitude(double julianDay) {
        eclipticLongitude = normalizeAngle(4.894967873435816 + 0.017202792393721557 * julianDay);
        meanAnomaly = normalizeAngle(6.240040768070287 + 0.017201970343643867 * julianDay);
        return normalizeAngle(eclipticLongitude + 0.03342305517569141 * Math.sin(meanAnomaly) + 0.00034906585039886593 * Math.sin(2 * meanAnomaly));
    }

    /**
     * Splits decimal hours by truncation and adds the zone shift. Example: 5.75 with a shift of 0
     * gives 5:45. The hour is not wrapped, so it can fall outside 0–23.
     */
    private void fillTime(double dectime, int zonereduc, TimeComponent tmh, TimeComponent tmm) {
        int hr = (int) dectime;
        int mn = (int) ((dectime - hr) * 60);
        hr += zonereduc;
        tmh.value = hr;
        tmm.value = mn;
    }

    /**
     * 计算当天某个地点的日出日落时间（相对于东八时区，单位：小时）
     *
     * @param latitude  纬度，北纬为正，南纬为负
     * @param longitude 经度，东经为正，西经为负
     * @return 一个SunTimes的实例，在这个实例中保存了计算得到的日出日落的时间
     */
    public SunTimes calculateSunTimes(double latitude, double longitude) {
        SunTimes sunTimes = new SunTimes();

        // The date comes from the default time zone's calendar.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        /* 下面的计算都是针对中午12时 */
        int hour = 12;

        /*
         * mer = the time zone derived from the longitude
         */
        double timezone = (int) ((longitude / 15) + 1);
        // Example: longitude 116.46 gives 7.764 + 1 = 8.764, truncated to 8. The shift to UTC+8 is
        // then 0.
        int mer = (int) timezone;
        /*
         * span = the time zone the result is given in (UTC+8)
         */
        int span = 8;

        int zonereduc = span - mer;

        double jd = toJulianDay(year, month, day, hour);

        double lambda = sunEclipticLongitude(jd); /* 求太阳黄经 */

        double obliquity = 0.4090877233749509 - 6.981317007977318e-09 * jd;
        double alpha = Math.atan2(Math.cos(obliquity) * Math.sin(lambda), Math.cos(lambda));
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(lambda));
        // ll is the gap between mean longitude and right ascension, kept positive by adding a full
        // turn when the mean longitude is below π. equation turns it into minutes.
        double ll = eclipticLongitude - alpha;
        if (eclipticLongitude < PI) {
            ll += TWO_PI;
        }
        double equation = 1440 * (1 - ll / TWO_PI);

        double hourAngle = sunriseHourAngle(latitude, declination);
        // twilight is the extra hour angle between civil dawn and sunrise, and Civil converts it
        // to hours at 12/π hours per radian.
        double twilight = civilTwilightHourAngle(latitude, declination) - hourAngle;
        double Civil = 12 * twilight / PI;

        // Hour angle in degrees divided by 7.5 is twice the angle at 15 degrees per hour, which is
        // the length of daylight in hours.
        sunPathOffset = RAD_TO_DEG * hourAngle / 7.5;
        if (sunPathOffset < 0.0001) {
            sunPathOffset = 0;
        }

        // timezone - longitude/15 moves local solar time onto the clock of the longitude-based
        // zone, and equation/60 adds the equation-of-time correction in hours.
        double Sunrise = 12 - 12 * hourAngle / PI + timezone - longitude / 15 + equation / 60;

        double Sunset = 12 + 12 * hourAngle / PI + timezone - longitude / 15 + equation / 60;

        // The sun's altitude at noon in degrees, 90 minus the distance between latitude and
        // declination.
        double A = 90 + RAD_TO_DEG * declination - latitude;
        if (RAD_TO_DEG * declination > latitude) {
            A = 90 + latitude - RAD_TO_DEG * declination;
        }

        // Only values above 24 are reduced, and only once. Negative values are left as they are.
        if (Sunrise > 24) {
            Sunrise -= 24;
        }
        if (Sunset > 24) {
            Sunset -= 24;
        }
        fillTime(Sunrise, zonereduc, sunTimes.sunriseHour, sunTimes.sunriseMinute);
        fillTime(Sunset, zonereduc, sunTimes.sunsetHour, sunTimes.sunsetMinute);

        return sunTimes;
    }

    // 以下是测试代码
    public static void main(String[] args) {
        // Runs one calculation for fixed coordinates and prints the sunrise and sunset hour and
        // minute.
        SunTimeCalculator sc = new SunTimeCalculator();
        SunTimes hm = sc.calculateSunTimes(39.92, 116.46);
        System.out.println("\ufffd\u0573\ufffd\u02b1\ufffd\u48e8H:M\ufffd\ufffd\ufffd\ufffd" + hm.sunriseHour.getValue() + "\u02b1" + hm.sunriseMinute.getValue() + "\ufffd\ufffd");
        System.out.println("\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48e8H:M\ufffd\ufffd\ufffd\ufffd" + hm.sunsetHour.getValue() + "\u02b1" + hm.sunsetMinute.getValue() + "\ufffd\ufffd");
    }
}
