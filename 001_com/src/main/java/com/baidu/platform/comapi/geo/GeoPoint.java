/*
 * Mutable latitude and longitude pair in integer microdegrees, with equality by value.
 */
package com.baidu.platform.comapi.geo;

/**
 * 经纬度坐标点
 * 
 */
public class GeoPoint {
    /**
     * 纬度
     */
    private int latitudeE6;
    /**
     * 经度
     */
    private int longitudeE6;

    /**
     * 构造
     * 
     * @param latitudeE6
     *            纬度(单位微度）
     * @param longitudeE6
     *            经度(单位微度）
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /**
     * The cast truncates toward zero, e.g. 39915000.9 becomes 39915000 and -116.7 becomes -116;
     * values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE.
     */
    public GeoPoint(double latitudeE6, double longitudeE6) {
        this((int) latitudeE6, (int) longitudeE6);
    }

    /**
     * 获取纬度(单位微度）
     * 
     * @return 纬度(单位微度）
     */
    public int getLatitudeE6() {
        return latitudeE6;
    }

    /**
     * 获取经度(单位微度）
     * 
     * @return 经度(单位微度）
     */
    public int getLongitudeE6() {
        return longitudeE6;
    }

    /**
     * 设置纬度(单位微度）
     * 
     * @param latitudeE6
     *            纬度(单位微度)
     */
    public void setLatitudeE6(int latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    /**
     * 设置经度(单位微度）
     * 
     * @param longitudeE6
     *            经度(单位微度)
     */
    public void setLongitudeE6(int longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

    @Override
    public int hashCode() {
        // The hash comes from toString, so points with equal coordinates give equal text and equal
        // hashes, matching equals; changing a coordinate after insertion into a hashed set changes
        // its hash.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "GeoPoint: Latitude: " + latitudeE6 + ", Longitude: " + longitudeE6;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain GeoPoint even with the
        // same coordinates.
        if (obj.getClass() != getClass())
            return false;
        return latitudeE6 == ((GeoPoint) obj).latitudeE6 && longitudeE6 == ((GeoPoint) obj).longitudeE6;
    }
}
