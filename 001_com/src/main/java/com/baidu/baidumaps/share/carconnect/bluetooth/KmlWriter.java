/*
 * Builds and parses the small KML/XML texts exchanged with an in-car system. One document carries
 * a sender with a point, name, address, phone and description. The other carries a random
 * six-digit confirm code. Text fields are cut to 23 characters and then XML-escaped, and the phone
 * number is normalized by formatPhone. extractBetween pulls out the text between two tags, such as
 * the code inside the confirm tags. The class cannot be instantiated, and every member is static.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import java.util.Random;

/**
 * 与车联网交互Kml信息类
 */
public class KmlWriter {
    /**
     * This tag pair wraps the code in the confirm document and can be passed to extractBetween to
     * read the code back.
     */
    public static final String CONFIRM_START_TAG = "<EX_Confirm>";

    public static final String CONFIRM_END_TAG = "</EX_Confirm>";

    private KmlWriter() {}

    /**
     * A null input becomes "", and longer strings keep their first 23 characters. Escaping runs
     * after this cut, so an escaped field can exceed 23 characters; for example, each "&" grows to
     * five characters.
     */
    private static String truncateTo23(String str) {
        String result = str;
        if(str == null) {
            result = "";
        } else if(str.length() > 23){
            result = str.substring(0,23);
        }
        return result;
    }

    /**
     * The "&" is replaced first so that the entities added by the later replacements are not
     * escaped a second time.
     */
    private static String escapeXml(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Each call uses a new Random and appends six digits from 0 to 9, so leading zeros are kept,
     * as in "042917".
     */
    private static String randomSixDigits() {
         Random random = new Random();
         StringBuffer buffer = new StringBuffer();
         for (int i = 0; i < 6; i ++) {
              buffer.append(random.nextInt(10));
         }
         return buffer.toString();
    }


	    /**
	     * Only the first occurrence of each tag is used, and the end tag must come after the begin
	     * tag. A null content or a missing tag gives "". For example,
	     * "<EX_Confirm>123456</EX_Confirm>" with the confirm tags gives "123456".
	     */
	    public static String extractBetween(String content, String beginTag,
	            String endTag) {
		String result = "";
		if (content != null) {
			int beginIndex = content.indexOf(beginTag);
			int endIndex = content.indexOf(endTag);
			if (-1 != beginIndex && -1 != endIndex)
			    result = content.substring(beginIndex + beginTag.length(),
			            endIndex);
		}
		return result;
    }

    /**
     * outValue must have at least one slot. Slot 0 receives the generated code, so the caller can
     * compare it with a reply.
     */
    public static String buildConfirmKml(String[] outValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("\n");
        buffer.append("<kml xmlns=\"http://earth.google.com/kml/2.1\">");
        buffer.append("\n");
        buffer.append("<EX_APL>百度地图</EX_APL>");
        buffer.append("\n");
        outValue[0] = randomSixDigits();
        buffer.append(CONFIRM_START_TAG + outValue[0] + CONFIRM_END_TAG);
        buffer.append("\n");
        buffer.append("</kml>");
		return buffer.toString();
    }


    /**
     * phone must not be null. Only the text before the first comma is kept. If no hyphen remains,
     * "(" is removed and ")" becomes "-". For example, "(010)12345678,9999" becomes
     * "(010)12345678" and then "010-12345678".
     */
    public static String formatPhone(String phone) {
        if(phone.contains(",")){
            int index = phone.indexOf(",");
            phone = phone.substring(0,index);
        }
        if(!phone.contains("-")){
            if (phone.contains("(")) {
                phone = phone.replace("(", "");
            }
            if (phone.contains(")")) {
                phone = phone.replace(")", "-");
            }
        }
        return phone;
    }

    public static String buildSenderKml(PoiInfo info) {
        // The method returns null for a null info, and "" (from the else branch) when the sender
        // name is null.
        if (info == null) { return null; }
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("\n");
        buffer.append("<kml xmlns=\"http://earth.google.com/kml/2.1\">");
        buffer.append("\n");
        buffer.append("<EX_SenderInfo>");
        buffer.append("\n");
        buffer.append("<EX_SendName>");
        if (info.getSenderName() != null) {
            buffer.append(escapeXml(info.getSenderName()));
            buffer.append("</EX_SendName>");
            buffer.append("\n");
            buffer.append("</EX_SenderInfo>");
            buffer.append("\n");
            buffer.append("<Placemark>");
            buffer.append("\n");
            buffer.append("<Point>");
            buffer.append("\n");
            // The coordinate strings are written as stored, latitude first, without escaping or
            // truncation.
            buffer.append("<coordinates>" + info.getLatitude() + "," + info.getLongitude() + "</coordinates>");
            buffer.append("\n");
            buffer.append("</Point>");
            buffer.append("\n");
            buffer.append("<name>" + escapeXml(truncateTo23(info.getName())) + "</name>");
            buffer.append("\n");
            buffer.append("<EX_Address>" + escapeXml(truncateTo23(info.getAddress())) + "</EX_Address>");
            buffer.append("\n");
            // The phone is normalized and escaped but not truncated, and formatPhone fails on a
            // null phone.
            buffer.append("<EX_Phone>" + escapeXml(formatPhone(info.getPhone())) + "</EX_Phone>");
            buffer.append("\n");
            buffer.append("<EX_MeetingTime></EX_MeetingTime>");
            buffer.append("\n");
            buffer.append("<description>" + escapeXml(truncateTo23(info.getDescription())) + "</description>");
            buffer.append("\n");
            buffer.append("</Placemark>");
            buffer.append("\n");
            buffer.append("</kml>");
            return buffer.toString();
        }else{
            return "";
        }

    }

}
