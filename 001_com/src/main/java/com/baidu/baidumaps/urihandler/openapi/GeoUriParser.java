/*
 * Parses a "geo:" URI into a position, label and zoom held in static fields shared by all callers.
 * setUri stores the text and clears earlier results; the position getters parse lazily until a geo
 * URI is recognised, and parse() does it up front. Parsing strips the scheme and splits the rest
 * at each "?". Each piece is then read as a q= query, a z= zoom, a labelled coordinate pair, a
 * bare pair or a zoom value. Any exception stops parsing and keeps the fields set so far. The
 * pixel fields and setMapZoom stand apart from parsing.
 */
package com.baidu.baidumaps.urihandler.openapi;

import com.baidu.baidumaps.common.event.MapStatusEvent;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.map.MapStatus;

public class GeoUriParser {

    // ----------- static members --------------------

    private static String uri = null;
    private static double latitude = 0, longitude = 0;
    private static int pixelX = 0, pixelY = 0;
    /**
     * Starts at 15 and returns to it on reset or when a zoom piece is not an integer.
     */
    private static int zoom = 15;
    private static String label = null;
    /**
     * Becomes true once the trimmed text starts with "geo:", even if later pieces fail to parse;
     * isParsed and isGeoUri report it.
     */
    private static boolean geoUri = false;
    /**
     * Set when a piece containing "q=" is seen, and cleared at the start of each parse and by
     * reset.
     */
    private static boolean queryPresent = false;

    /**
     * set map zoom
     */
    public static void setMapZoom(int zoom) {
        // Sets the level on the status from MapStatusSourceImpl and posts it as a sticky
        // MapStatusEvent delayed by 300 ms.
        final MapStatus status = MapStatusSourceImpl.getInstance().getMapStatus();
        status.level = zoom;
        final MapStatusEvent rightBtnEvent = new MapStatusEvent(status, 300L);
        de.greenrobot.event.EventBus.getDefault().postStickyDelayed(rightBtnEvent, 300L);
    }

    public static int getPixelX() {
        return pixelX;
    }

    public static int getPixelY() {
        return pixelY;
    }

    public static void setPixelX(int x) {
        pixelX = x;
    }

    public static void setPixelY(int y) {
        pixelY = y;
    }

    /**
     * if current uri is parsed
     */
    public static boolean isParsed() {
        return geoUri;
    }

    /**
     * reset object
     */
    private static void reset() {
        uri = null;
        latitude = 0;
        longitude = 0;
        zoom = 15;
        label = null;
        geoUri = false;
        queryPresent = false;
    }

    /**
     * get zoom
     */
    public static int getZoom() {
        return zoom;
    }

    /**
     * check if a q= query param was found
     */
    public static boolean hasQueryZoom() {
        return queryPresent;
    }

    public static void resetGeoFlag(boolean parsed) {
        // Clears the flag whatever the argument, so the next getter call parses again.
        geoUri = false;
    }

    public static boolean isGeoUri() {
        // Parses only when a URI is set and not yet recognised. Text that fails the "geo:" test is
        // checked again on every call.
        if (!geoUri && null != uri)
            parseGeoUri();
        return geoUri;
    }

    public static void setUri(String s) {
        reset();
        resetGeoFlag(false);
        uri = s;
    }

    public static double getLatitude() {
        // Unlike isGeoUri, this parses even with no URI set, which zeroes latitude, longitude and
        // label.
        if (!geoUri)
            parseGeoUri();
        return latitude;
    }

    public static double getLongitude() {
        if (!geoUri)
            parseGeoUri();
        return longitude;
    }

    public static String getLabel() {
        if (!geoUri)
            parseGeoUri();
        return label;
    }

    /**
     * run for early parsing
     */
    public static void parse() {
        parseGeoUri();
    }

    private static void parseGeoUri() {
        try {
            geoUri = false;

            if (null == uri) {
                latitude = 0;
                longitude = 0;
                label = null;

                return;
            }

            // From here on uri is overwritten with the trimmed, then scheme-stripped, then split
            // remainder. A second parse of the same text therefore no longer sees "geo:", and
            // setUri is needed to start over.
            uri = uri.trim();

            if (!uri.startsWith("geo:"))
                return;

            geoUri = true;

            // geo: URI
            uri = uri.substring(4);

            // Holds up to five "?"-separated pieces. Example: "39.9,116.4?z=12" yields
            // "39.9,116.4" and "z=12". More than four "?" index past the array; the catch then
            // ends parsing before any piece is read, with geoUri already true.
            String[] arrSubstr = new String[5];
            String strTemp = null;
            String strSubTemp = null;
            int pos = 0;
            int arrSize = 0;

            if (uri.indexOf("?") != -1) {
                while (-1 != (pos = uri.indexOf("?"))) {
                    strTemp = uri.substring(0, pos);
                    uri = uri.substring(pos + 1);
                    arrSubstr[arrSize++] = strTemp;
                }

                if (null != uri)
                    arrSubstr[arrSize] = uri;
            } else {
                arrSubstr[arrSize++] = uri;
            }

            boolean debug = false;

            if (debug) {
                for (int i = 0; i < arrSubstr.length; i++) {
                }
            }

            queryPresent = false;

            for (int i = 0; i < arrSubstr.length; i++) {
                strSubTemp = arrSubstr[i];

                // An empty piece, such as the one after a trailing "?", ends the loop, so later
                // pieces are ignored.
                if (null == strSubTemp || strSubTemp.length() <= 0) {
                    break;
                }

                parseParam(strSubTemp);
            }

            return;
        } catch (Exception e) {
        }
    }

    private static void parseParam(String str) {

        String strTemp = str;
        int find = -1;

        // The tag is found anywhere but removed by cutting exactly two leading characters; "q=" is
        // tested first, so a piece with both tags counts as a query. Example: "q=39.9,116.4(Park)"
        // becomes "39.9,116.4(Park)".
        if (strTemp.contains("q=")) {
            find = 3;
            strTemp = strTemp.substring(2);
        } else if (strTemp.contains("z=")) {
            find = 13;
            strTemp = strTemp.substring(2);
        }

        // 3 falls in the query range and 13 in the zoom range. Untagged pieces fall to the content
        // tests: a comma plus a bracket pair means a labelled pair, a comma alone a bare pair,
        // anything else a zoom.
        if (find > 0 && find < 4) {
            // query param
            queryPresent = true;
            parseNameOrCoords(strTemp);
        } else if (find > 10 && find < 14) {
            parseZoom(strTemp);
        } else if (hasComma(strTemp) && hasBrackets(strTemp)) {
            // name and coordinate
            parseNameOrCoords(strTemp);
        } else if (hasComma(strTemp)) {
            // coordinates only
            parseCoordinates(strTemp);
        } else {
            parseZoom(strTemp);
        }

        return;
    }

    private static void parseNameOrCoords(String str) {
        int startAddr = -1;
        int endAddr = -1;
        String coords = null;
        String strTemp = str.trim();

        boolean hasBracket = hasBrackets(strTemp);

        if (hasBracket) {
            // ASCII brackets win when both kinds are present; otherwise the full-width pair is
            // used.
            boolean asciiBracket = (strTemp.indexOf("(") != -1) && (strTemp.indexOf(")") != -1);
            startAddr = strTemp.indexOf(asciiBracket ? "(" : "（");
            endAddr = strTemp.lastIndexOf(asciiBracket ? ")" : "）");
            // The label is the text between the first opening and last closing bracket; the
            // coordinates are what precedes the opening bracket. Example: "39.9,116.4(Park)" gives
            // label "Park" and coordinates "39.9,116.4".
            label = strTemp.substring(startAddr + 1, endAddr);
            coords = strTemp.substring(0, startAddr);

            // The comma test covers the whole string, so a comma only inside the label still sends
            // the leading text to parseCoordinates, which zeroes the position when that text has
            // no ASCII comma.
            if (hasComma(strTemp)) {
                parseCoordinates(coords);
            }
        } else if (hasComma(strTemp)) {
            parseCoordinates(strTemp);
        } else {
            label = strTemp;
        }

        // Any label, whichever branch set it, is cut to its first 20 characters.
        if (null != label && label.length() > 20) {
            label = label.substring(0, 20);
        }

        return;
    }

    private static boolean hasComma(String str) {
        // Accepts either an ASCII or a full-width comma.
        boolean comma = false;

        String strTemp = str;

        if (strTemp.indexOf(",") != -1) {
            comma = true;
        }

        if (!comma) {
            if (strTemp.indexOf("，") != -1) {
                comma = true;
            }
        }

        return comma;
    }

    private static boolean hasBrackets(String str) {
        // True only when both brackets of one kind appear, in any order. An ASCII opener with a
        // full-width closer does not count.
        boolean bracket = false;

        String strTemp = str;

        if ((strTemp.indexOf("(") != -1) && (strTemp.indexOf(")") != -1)) {
            bracket = true;
        }

        if (!bracket) {
            if ((strTemp.indexOf("（") != -1) && (strTemp.indexOf("）") != -1)) {
                bracket = true;
            }
        }
        return bracket;
    }

    private static void parseCoordinates(String str) {
        String strCoorder = str;
        String strLati = null, strLongi = null;

        // Only the ASCII comma splits here, so text with just a full-width comma gets the zeroed
        // position.
        int pos = strCoorder.indexOf(",");

        if (-1 == pos) {
            latitude = 0;
            longitude = 0;
            return;
        }

        strLati = strCoorder.substring(0, pos);
        strCoorder = strCoorder.substring(pos + 1);

        // Everything after a second comma becomes the label. Example: "39.9,116.4,Park" gives
        // 39.9, 116.4 and label "Park".
        pos = strCoorder.indexOf(",");

        if (-1 == pos) {
            strLongi = strCoorder;
        } else {
            strLongi = strCoorder.substring(0, pos);
            label = strCoorder.substring(pos + 1);
        }


        try {
            strLati = strLati.trim();
            strLongi = strLongi.trim();

            latitude = Double.parseDouble(strLati);
            longitude = Double.parseDouble(strLongi);
        } catch (Exception e) {
            // If either number fails to parse, both are zeroed and the whole input becomes the
            // label.
            latitude = 0;
            longitude = 0;
            label = str;
        }

        return;
    }

    private static void parseZoom(String str) {
        String strTemp = str;
        String strZoom = null;

        // Strips a leading "?z=", "?z", "z=" or "=" by length, taking the marker to start the
        // text. Example: "=12" gives 12.
        if (strTemp.contains("?z=")) {
            strZoom = strTemp.substring(3);
        } else if (strTemp.contains("?z")) {
            strZoom = strTemp.substring(2);
        } else if (strTemp.contains("z=")) {
            strZoom = strTemp.substring(2);
        } else if (strTemp.contains("=")) {
            strZoom = strTemp.substring(1);
        } else {
            strZoom = strTemp;
        }

        try {
            zoom = Integer.parseInt(strZoom);
        } catch (Exception e) {
            zoom = 15;
        }

        return;
    }
}
