package com.baidu.baidumaps.common.jump;

import java.util.ArrayList;

/**
 * Place extras of one result row, copied from the "extras" of a poi result (src_name,
 * overall_rating, discount_*, groupon_*, ...). movieFilmCount is -1 when not sent.
 */
public class PlaceDetail {
    public String srcName;
    public String name;
    public String overallRating;
    public String commentNum;
    public String price;
    public String priceText;
    public String tag;
    public String image;
    public String premiumFlag;
    public String discountTitle;
    public String discountTotal;
    public String discountContent;
    public String discountDl;
    public String discountId;
    public String grouponFlag;
    public String grouponTotal;
    public String grouponNum;
    public String grouponPrice;
    public String grouponTitle;
    public String grouponUrlMobile;
    public String grouponWebappUrl;
    public String regularPrice;
    public String movieFlag;
    public String showInfo;
    public String rpStrategy;
    public String orilPrice;
    public String orilType;
    public ArrayList<String> flags;
    public ArrayList<String> flagList;
    public JumpInfo bookInfo;
    public int movieFilmCount = -1;
}
