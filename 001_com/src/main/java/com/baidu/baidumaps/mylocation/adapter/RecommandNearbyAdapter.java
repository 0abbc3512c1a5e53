/*
 * Feeds a list of nearby places into list rows, taking one category's places from a shared search
 * result. The constructor takes the search wrapper and starts on the "cater" category. setCategory
 * and setNearbyResult change the source, and setLocation gives the reference point for computed
 * distances. getCount and getItem both look the current category up through getPoisByCategory, so
 * they agree on which list is shown. getView reuses row views through a ViewHolder kept in the
 * view's tag, then fills name, badges, rating, price, tag text, distance and recommendation reason
 * from the item and its optional detail info.
 */
package com.baidu.baidumaps.mylocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.mylocation.data.NearbyInfo;
import com.baidu.baidumaps.mylocation.data.PlaceExtra;
import com.baidu.baidumaps.mylocation.data.PoiResult;
import com.baidu.baidumaps.mylocation.data.SearchWrapper;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.ArrayList;

/**
 * 
 * 周边信息适配器
 * 
 */
public class RecommandNearbyAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Shared search result; while it is null the adapter reports zero rows and getItem returns
     * null.
     */
    private SearchWrapper nearbyResult;

    private String category; // 搜索的类别

    /**
     * Reference position for computed distances; both stay 0 until setLocation is called.
     */
    private int locX, locY;

    public RecommandNearbyAdapter(Context context, SearchWrapper nearbysummary) {
        inflater = LayoutInflater.from(context);
        nearbyResult = nearbysummary;
        category = "cater";
    }

    public void setLocation(int x, int y) {
        locX = x;
        locY = y;
    }

    public int getCount() {
        // Looks the category up twice, so a category missing from the map or a result with no pois
        // gives a count of 0.
        return nearbyResult != null
                && getPoisByCategory(category) != null ? getPoisByCategory(
                category).size() : 0;
    }

    public Object getItem(int position) {
        return nearbyResult != null
                && getPoisByCategory(category) != null ? getPoisByCategory(
                category).get(position) : null;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public void setNearbyResult(SearchWrapper result) {
        nearbyResult = result;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        AsyncImageView image;
        ImageView busstopIcon;
        TextView nameText;
        ImageView grouponImg;
        ImageView discountImg;
        RatingBar ratingBar;
        TextView priceText;
        TextView infoText;
        TextView distanceText;
        TextView reasonText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views cached in the tag; otherwise the tag set earlier already holds them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_myloc_lookaround, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (AsyncImageView) convertView
                    .findViewById(R.id.content_image);
            viewHolder.busstopIcon = (ImageView) convertView
                    .findViewById(R.id.busstop_icon);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.content_name);
            viewHolder.grouponImg = (ImageView) convertView
                    .findViewById(R.id.groupon_img);
            viewHolder.discountImg = (ImageView) convertView
                    .findViewById(R.id.discount_img);
            viewHolder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.content_rating);
            viewHolder.priceText = (TextView) convertView
                    .findViewById(R.id.content_price_detail);
            viewHolder.infoText = (TextView) convertView
                    .findViewById(R.id.content_info_text);
            viewHolder.distanceText = (TextView) convertView
                    .findViewById(R.id.distance);
            viewHolder.reasonText = (TextView) convertView
                    .findViewById(R.id.content_reason);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Badges, distance and reason are set for every item, because a recycled row still carries
        // whatever the previous item left in it.
        if (this.getItem(position) != null) {
            PoiResult poiItem = (PoiResult) this.getItem(position);
            // ext must be non-null; detailInfo may be null, and then the recommendation reason is
            // null too.
            NearbyInfo nearbyInfo = poiItem.ext.detailInfo;
            PlaceExtra placeExtra = nearbyInfo != null ? nearbyInfo.recReason : null;
            // The name text is taken from the item's name field.
            viewHolder.nameText.setText(poiItem.name);
            // A badge appears only for a positive flag; 0, a negative value or missing detail info
            // hides it.
            viewHolder.grouponImg
                    .setVisibility(nearbyInfo != null && nearbyInfo.grouponFlag > 0 ? View.VISIBLE
                            : View.GONE);
            viewHolder.discountImg
                    .setVisibility(nearbyInfo != null && nearbyInfo.premiumFlag > 0 ? View.VISIBLE
                            : View.GONE);

            if (nearbyInfo != null) {
                // Ordinary places get rating, price and tag; a null srcName or one of the three
                // stop names falls to the stop layout, which shows the address instead.
                if (poiItem.ext.srcName != null
                        && !"busstop".equals(poiItem.ext.srcName)
                        && !"dt_stop".equals(poiItem.ext.srcName)
                        && !"dtstop".equals(poiItem.ext.srcName)) {
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    viewHolder.priceText.setVisibility(View.VISIBLE);
                    // Padding is set in both branches because the row may be recycled from the
                    // other layout.
                    viewHolder.infoText.setPadding(15, 0, 0, 0);
                    final String rate = nearbyInfo.overallRating;

                    // The rating arrives as text in overallRating and must be numeric for parseFloat.
                    // Null or empty shows zero stars.
                    if ((rate != null) && (!rate.equals(""))) {
                        viewHolder.ratingBar.setRating(Float.parseFloat(rate));
                    } else {
                        viewHolder.ratingBar.setRating(0);
                    }

                    final String price = nearbyInfo.price;
                    // A price of "45" shows 人均:￥45; null or empty shows the 人均:暂无 placeholder.
                    if ((price != null) && (!price.equals(""))) {
                        viewHolder.priceText.setText("人均:￥" + nearbyInfo.price);
                    } else {
                        viewHolder.priceText.setText("人均:暂无");
                    }

                    if ((nearbyInfo.tag != null)) {
                        // Only the text before the first comma is shown, so "noodles,snacks"
                        // becomes "noodles"; a tag without a comma, including an empty one, is
                        // shown whole.
                        if (nearbyInfo.tag.indexOf(",") != -1) {

                            viewHolder.infoText.setText(nearbyInfo.tag
                                    .substring(0,
                                            nearbyInfo.tag.indexOf(",")));

                        } else {
                            viewHolder.infoText.setText(nearbyInfo.tag);

                        }
                        viewHolder.infoText.setVisibility(View.VISIBLE);

                    } else {
                        viewHolder.infoText.setVisibility(View.GONE);
                    }
                } else {
                    // 公交站无评分
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    // 公交站无人均
                    viewHolder.priceText.setVisibility(View.GONE);
                    viewHolder.infoText.setPadding(0, 0, 0, 0);
                    viewHolder.infoText.setText(poiItem.addr);
                    viewHolder.infoText.setVisibility(View.VISIBLE);
                }
            } else {
                // Without detail info the row shows only name, distance and, when present, the
                // reason.
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.priceText.setVisibility(View.GONE);
                viewHolder.infoText.setVisibility(View.GONE);
            }
            // 使用距离计算
            viewHolder.distanceText
                    .setText(poiItem.dis == -1 ? ColorUtil
                            .formatDistance(getDistance(poiItem)) : ColorUtil
                            .formatDistance(poiItem.dis));

            // 推荐理由
            if (placeExtra != null && placeExtra.reason != null
                    && !placeExtra.reason.equals("")) {
                // Shown only when placeExtra has a non-empty reason.
                viewHolder.reasonText.setVisibility(View.VISIBLE);
                viewHolder.reasonText.setText("推荐理由：" + placeExtra.reason);
            } else {
                viewHolder.reasonText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Used when dis is -1, measuring from the point given to setLocation. A POI at (0,0) reports
     * 0 rather than its distance from the origin.
     */
    private int getDistance(PoiResult poi) {
        if (poi.geoPoint.x == 0 && poi.geoPoint.y == 0) {
            return 0;
        }

        // The distance returned by GeoUtils is truncated toward zero by the int cast.
        return (int) GeoUtils.getDistance(new Point(locX, locY),
                poi.geoPoint);
    }

    /**
     * 根据类别, 获取列表
     * 
     * @param category
     */
    public ArrayList<PoiResult> getPoisByCategory(String category) {
        // Returns null when the result has no list or pois, and callers treat that as an empty
        // list. nearbyResult must be non-null here.
        if (nearbyResult.list == null
                || nearbyResult.list.pois == null) {
            return null;
        }

        // Also returns null when the map has no entry for the category.
        return nearbyResult.list.pois.poisByCategory.get(category);
    }
}
