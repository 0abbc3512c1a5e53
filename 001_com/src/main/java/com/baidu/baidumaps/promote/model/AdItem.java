/*
 * Describes one promotional item as parsed from the server list: timing, texts with font sizes,
 * click target, image URLs and target cities. Identity is the ad id alone, while natural ordering
 * is by start time, so equality and sorting use different keys. Apart from isShow and picReady,
 * every field is final. isShow is transient and is not serialized.
 */
package com.baidu.baidumaps.promote.model;

import com.baidu.mapframework.util.json.ResponseModel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdItem implements ResponseModel, Serializable, Comparable {

    private static final long serialVersionUID = 6365801472934575611L;
    /**
     * Because it is transient, a deserialized item always has isShow 0, whatever value it held
     * before.
     */
    private transient int isShow;
    public final int adId;
    public final int interval;
    public final String adType;
    public final long startTime;
    public final long endTime;
    public final String[] texts;
    public final String clickUrl;
    public final String[] imageUrls;
    public final int[] textFontSizes;
    public final int[] cityCodes;

    /**
     * Atomic so it can be set and read across threads. Unlike isShow, it is serialized.
     */
    public AtomicBoolean picReady = new AtomicBoolean(false);

    @Override
    public int compareTo(Object another) {
        return compareStartTime((AdItem)another);
    }

    /**
     * fontsizes comes before clickUrl here, unlike the field order. The arrays are stored as
     * given, not copied.
     */
    public AdItem(int adId, int interval, String adType, long startTime, long endTime,
            String[] texts, int[] fontsizes, String clickUrl, String[] imageUrls, int[] cityCodes) {
        super();
        this.adId = adId;
        this.interval = interval;
        this.adType = adType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.texts = texts;
        this.clickUrl = clickUrl;
        this.imageUrls = imageUrls;
        this.textFontSizes = fontsizes;
        this.cityCodes = cityCodes;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(final int isShow) {
        this.isShow = isShow;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same adId are equal even when every other field differs, which
        // matches hashCode below.
        return (o != null && o instanceof AdItem && (o == this || ((AdItem)o).adId == adId));
    }

    @Override
    public int hashCode() {
        return adId;
    }

    public int compareStartTime(AdItem another) {
        // Explicit comparisons avoid narrowing a long difference into an int. For example, start
        // times 100 vs 200 give -1 and 200 vs 200 give 0.
        return startTime < another.startTime ? -1 : (startTime == another.startTime ? 0 : 1);
    }

    @Override
    public String toString() {
        // Each array prints as [index]value entries joined by &, so texts {"a","b"} gives
        // [0]a&[1]b. An absent array prints as the word null.
        String tmpTextString = "";
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                tmpTextString += "[" + i + "]" + texts[i];
                if (i != texts.length - 1) {
                    tmpTextString += "&";
                }
            }
        } else {
            tmpTextString += "null";
        }
        String tmpFontSize = "";
        if (textFontSizes != null) {
            for (int i = 0; i < textFontSizes.length; i++) {
                tmpFontSize += "[" + i + "]" + textFontSizes[i];
                if (i != textFontSizes.length - 1) {
                    tmpFontSize += "&";
                }
            }
        } else {
            tmpFontSize += "null";
        }
        String tmpImgUrlString = "";
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length; i++) {
                tmpImgUrlString += "[" + i + "]" + imageUrls[i];
                if (i != imageUrls.length - 1) {
                    tmpImgUrlString += "&";
                }
            }
        } else {
            tmpImgUrlString += "null";
        }
        String tmpCitysString = "";
        if (cityCodes != null) {
            for (int i = 0; i < cityCodes.length; i++) {
                tmpCitysString += "[" + i + "]" + cityCodes[i];
                if (i != cityCodes.length - 1) {
                    tmpCitysString += "&";
                }
            }
        } else {
            tmpCitysString += "null";
        }
        // picReady prints through AtomicBoolean.toString as true or false.
        return "id:" + adId + " interval:" + interval + " adType:" + adType
                + " start_time:" + startTime + " end_time:" + endTime + " texts:" + tmpTextString
                + " fontsizes:" + tmpFontSize + " click_url:" + clickUrl + " images:"
                + tmpImgUrlString + " citys:" + tmpCitysString + " mIsPicOk:" + picReady;
    }
}
