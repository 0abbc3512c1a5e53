/*
 * Turns a JSON reply into a tree of Serializable plain objects: the response holds result info,
 * which holds a POI list of POI entries, and each entry holds display flags and extended data down
 * to a rating, a recommendation reason, premium data and group-buy data. Every type has a static
 * fromJson that builds a new instance and hands each child JSON object to the next level's
 * fromJson. fromJson never returns null: a null JSON object yields an instance whose fields keep
 * their Java defaults, so its own child objects stay null. Missing keys take the org.json opt
 * defaults: an empty string for strings, 0 for ints and NaN for doubles. Being Serializable lets
 * the presenter put the whole tree into a saved-state Bundle.
 */
package com.baidu.baidumaps.tour;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendDetailResponse implements Serializable {
    /**
     * A fixed serialVersionUID lets a response saved into a Bundle be read back while the class
     * stays compatible.
     */
    private static final long serialVersionUID = -1358562704749899225L;
    public String errorMessage;
    public int errorCode;
    public int responseType;
    /**
     * Represent the result information object
     */
    public ResultInfo result;

    /**
     * The keys mix naming styles (err_msg, errorCode, type) and must match the reply exactly;
     * optInt yields 0 when a key is absent.
     */
    public static RecommendDetailResponse fromJson(JSONObject data) {
        RecommendDetailResponse rp = new RecommendDetailResponse();
        if (data != null) {
            rp.errorMessage = data.optString("err_msg");
            rp.errorCode = data.optInt("errorCode");
            rp.responseType = data.optInt("type");
            // Not null whenever data is not null, even without a "result" key; its list is then
            // null.
            rp.result = ResultInfo.fromJson(data.optJSONObject("result"));
        }
        return rp;
    }

    public static class ResultInfo implements Serializable {
        private static final long serialVersionUID = 2764534966013027221L;
        /**
         * Represent the POI number of this result
         */
        public int totalNum;
        /**
         * Represent the POI list object
         */
        public PoiList list;

        public static ResultInfo fromJson(JSONObject data) {
            ResultInfo ri = new ResultInfo();
            if (data != null) {
                ri.totalNum = data.optInt("total_num");
                // The nested list has its own total_num, read separately from the one at this
                // level.
                ri.list = PoiList.fromJson(data.optJSONObject("list"));
            }
            return ri;
        }
    }

    /**
     * Holds one page of POIs; its poiCount, read from "numberOfPOI", is what the presenter uses to
     * bound paging.
     */
    public static class PoiList implements Serializable {

        private static final long serialVersionUID = 3777167659030128572L;
        /**
         * the total number of pois
         */
        public int totalNum;
        /**
         * the title of poi list
         */
        public String title;
        /**
         * the description of this poi list
         */
        public String description;
        /**
         * the number of pois in this result
         */
        public int poiCount;
        /**
         * the poi list
         */
        public PoiInfo[] pois;

        public static PoiList fromJson(JSONObject data) {
            PoiList li = new PoiList();
            if (data != null) {
                li.totalNum = data.optInt("total_num");
                li.title = data.optString("title");
                li.description = data.optString("description");
                li.poiCount = data.optInt("numberOfPOI");
                // pois stays null when the key is absent or is not an array, while an empty array
                // gives a zero-length array.
                JSONArray array = data.optJSONArray("pois");
                if (array != null) {
                    int length = array.length();
                    li.pois = new PoiInfo[length];
                    for (int i = 0; i < length; i++) {
                        // An element that is not an object gives a PoiInfo with default fields,
                        // because optJSONObject returns null for it.
                        li.pois[i] = PoiInfo.fromJson(array.optJSONObject(i));
                    }
                }
            }
            return li;
        }

        /**
         * Arrays.toString prints "null" for a null array, and it prints each PoiInfo in the
         * default Object form, since PoiInfo does not override toString.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("List [total_num=").append(totalNum)
                    .append(", title=").append(title)
                    .append(", description=").append(description)
                    .append(", num_of_poi=").append(poiCount)
                    .append(", pois=").append(Arrays.toString(pois))
                    .append("]");

            return sb.toString();
        }
    }

    /**
     * Maps one POI entry field by field; geo is kept as the raw string from the reply.
     */
    public static class PoiInfo implements Serializable {

        private static final long serialVersionUID = 3516893899602310719L;
        public String address;
        public String aoi;
        public int bizType;
        public int distance;
        public int cityId;
        public int detail;
        public int extType;
        public String geo;
        public int geoType;
        public String name;
        public String newCatalogId;
        public int poiType;
        public int poiOrigin;
        public String primaryUid;
        public String storageSrc;
        public int rpDesType;
        public String rpDes;
        public String telephone;
        public String uid;
        public String sepChar;
        public ShowInfo show;
        public ExtInfo ext;

        /**
         * Some JSON keys differ from the field names, such as addr, dis and tel, and poiType is
         * read from the key "poiType".
         */
        public static PoiInfo fromJson(JSONObject data) {
            PoiInfo info = new PoiInfo();
            if (data != null) {
                info.address = data.optString("addr");
                info.aoi = data.optString("aoi");
                info.bizType = data.optInt("biz_type");
                info.distance = data.optInt("dis");
                info.cityId = data.optInt("city_id");
                info.detail = data.optInt("detail");
                info.extType = data.optInt("ext_type");
                info.geo = data.optString("geo");
                info.geoType = data.optInt("geo_type");
                info.name = data.optString("name");
                info.newCatalogId = data.optString("new_catalog_id");
                info.poiType = data.optInt("poiType");
                info.poiOrigin = data.optInt("poi_origin");
                info.primaryUid = data.optString("primary_uid");
                info.storageSrc = data.optString("storage_src");
                info.rpDes = data.optString("rp_des");
                info.rpDesType = data.optInt("rp_des_type");
                info.telephone = data.optString("tel");
                info.uid = data.optString("uid");
                info.sepChar = data.optString("sep_char");
                // show and ext are always set whenever data is not null; without those keys they
                // hold default-valued objects.
                info.show = ShowInfo.fromJson(data.optJSONObject("show"));
                info.ext = ExtInfo.fromJson(data.optJSONObject("ext"));
            }
            return info;
        }

    }


    /**
     * Every display setting is read as an int, so a missing key reads as 0.
     */
    public static class ShowInfo implements Serializable {

        private static final long serialVersionUID = 2202334544233751808L;
        public int showImage;
        public int showName;
        public int showIcon;
        public int showDistance;
        public int showAddress;
        public int showOverallRating;
        public int showPrice;
        public int showEpChar;
        public int showEcReason;
        public int showPhoneButton;
        public int showMapButton;
        public int showBookInfo;

        public static ShowInfo fromJson(JSONObject data) {
            ShowInfo si = new ShowInfo();
            if (data != null) {
                si.showImage = data.optInt("image");
                si.showName = data.optInt("name");
                si.showIcon = data.optInt("icon");
                si.showDistance = data.optInt("distance");
                si.showAddress = data.optInt("address");
                si.showOverallRating = data.optInt("overall_rating");
                si.showPrice = data.optInt("price");
                si.showEpChar = data.optInt("ep_char");
                si.showEcReason = data.optInt("ec_reason");
                si.showPhoneButton = data.optInt("phone_button");
                si.showMapButton = data.optInt("map_button");
                si.showBookInfo = data.optInt("book_info");
            }
            return si;
        }

    }

    /**
     * Carries the source name and the nested detail object of a POI.
     */
    public static class ExtInfo implements Serializable {
        private static final long serialVersionUID = -4001223250550558586L;

        public String srcName;
        public DetailInfo detailInfo;

        public static ExtInfo fromJson(JSONObject data) {
            ExtInfo ei = new ExtInfo();
            if (data != null) {
                ei.srcName = data.optString("src_name");
                ei.detailInfo = DetailInfo.fromJson(data.optJSONObject("detail_info"));
            }
            return ei;
        }
    }

    /**
     * Holds the detail data of a POI; commentNum is kept as a string as received, and
     * overallRating is NaN when the key is missing.
     */
    public static class DetailInfo implements Serializable {
        private static final long serialVersionUID = -3772511394285333850L;

        public String commentNum;
        public String imageUrl;
        public double overallRating;
        public int price;
        public String tag;
        public String description;
        public int premiumFlag;
        public int discountTotal;
        public int grouponTotal;
        public int grouponFlag;
        public String[] flags;
        public String srcName;
        public RecReason recReason;
        public PremiumInfo premiumInfo;
        public GrouponInfo grouponInfo;

        public static DetailInfo fromJson(JSONObject data) {
            DetailInfo di = new DetailInfo();
            if (data != null) {
                di.commentNum = data.optString("comment_num");
                di.imageUrl = data.optString("image");
                di.overallRating = data.optDouble("overall_rating");
                di.price = data.optInt("price");
                di.tag = data.optString("tag");
                di.description = data.optString("description");
                di.premiumFlag = data.optInt("premium_flag");
                di.discountTotal = data.optInt("discount_total");
                di.grouponTotal = data.optInt("groupon_total");
                di.grouponFlag = data.optInt("groupon_flag");
                // flags stays null when "flag" is absent; optString turns each element into its
                // string form.
                JSONArray array = data.optJSONArray("flag");
                if (array != null) {
                    int length = array.length();
                    di.flags = new String[length];
                    for (int i = 0; i < length; i++) {
                        di.flags[i] = array.optString(i);
                    }
                }
                // Read from detail_info's own src_name, apart from the src_name that ExtInfo reads
                // one level up.
                di.srcName = data.optString("src_name");
                di.recReason = RecReason.fromJson(data.optJSONObject("rec_reason"));
                di.premiumInfo = PremiumInfo.fromJson(data.optJSONObject("premium_info"));
                di.grouponInfo = GrouponInfo.fromJson(data.optJSONObject("groupon_info"));
            }
            return di;
        }
    }

    /**
     * Wraps the single reason string of a recommendation.
     */
    public static class RecReason implements Serializable {
        private static final long serialVersionUID = 6423467650274720511L;

        public String reason;

        public static RecReason fromJson(JSONObject data) {
            RecReason rr = new RecReason();
            if (data != null) {
                rr.reason = data.optString("reason");
            }
            return rr;
        }
    }

    /**
     * All four premium fields are kept as strings, including discountId.
     */
    public static class PremiumInfo implements Serializable {
        private static final long serialVersionUID = -1034835897296676102L;

        public String discountContent;
        public String discountDl;
        public String discountId;
        public String name;

        public static PremiumInfo fromJson(JSONObject data) {
            PremiumInfo pi = new PremiumInfo();
            if (data != null) {
                pi.discountContent = data.optString("discount_content");
                pi.discountDl = data.optString("discount_dl");
                pi.discountId = data.optString("discount_id");
                pi.name = data.optString("name");
            }
            return pi;
        }
    }

    /**
     * Group-buy prices are read as ints, and a missing price reads as 0.
     */
    public static class GrouponInfo implements Serializable {
        private static final long serialVersionUID = -6950672502561083525L;

        public int grouponNum;
        public int grouponPrice;
        public String grouponTitle;
        public String grouponUrl;
        public int regularPrice;

        public static GrouponInfo fromJson(JSONObject data) {
            GrouponInfo gi = new GrouponInfo();
            if (data != null) {
                gi.grouponNum = data.optInt("groupon_num");
                gi.grouponPrice = data.optInt("groupon_price");
                gi.regularPrice = data.optInt("regular_price");
                gi.grouponTitle = data.optString("groupon_title");
                // The URL comes from the key groupon_url_mobile.
                gi.grouponUrl = data.optString("groupon_url_mobile");
            }
            return gi;
        }
    }
}
