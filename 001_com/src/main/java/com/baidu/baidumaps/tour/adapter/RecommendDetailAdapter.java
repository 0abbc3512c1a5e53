/*
 * Shows the POIs of recommend detail responses as list rows. appendDetailData builds a new list
 * from the old one plus the response's pois and swaps it into the volatile field. clearData
 * empties the current list in place, and both methods notify the list. getView reuses a
 * DetailItemLayout whose holder sits in its tag; it binds image, name, rating, price, distance,
 * activity and reason, then styles the row as header, middle or bottom by its position. Distances
 * are measured from a location cached on the first successful lookup.
 */
package com.baidu.baidumaps.tour.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.tour.RecommendDetailResponse;
import com.baidu.baidumaps.tour.TourDataUtils;
import com.baidu.baidumaps.tour.widget.AbstractItemLayout;
import com.baidu.baidumaps.tour.widget.DetailItemLayout;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class RecommendDetailAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced by a new list on each append and cleared in place by clearData.
     */
    private volatile ArrayList<Serializable> dataList = new ArrayList<Serializable>();
    /**
     * Null until a location is first available; once set it is never refreshed.
     */
    private Point currentLocation;

    //region Constructor
    public RecommendDetailAdapter(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        // Tries to cache the location now; if it is unavailable, getPoiDistanceText retries on
        // each bind until it succeeds.
        ensureCurrentLocation();

    }
    //endregion

    //region data-handle methods
    public ArrayList<Serializable> getDataList() {
        // Returns the live list. An append replaces it, so a reference taken earlier does not see
        // later appends.
        return dataList;
    }

    /**
     * 获取当前位置
     */
    private Point ensureCurrentLocation() {
        if (this.currentLocation == null) {
            this.currentLocation = TourDataUtils.getCurrentLocationPoint();
        }
        return this.currentLocation;
    }

    /**
     * 追加详情推荐poi
     */
    public void appendDetailData(RecommendDetailResponse recommendDetailResponse) {
        // Existing entries are kept and the response's pois are appended after them. Nothing is
        // compared, so a poi that is already present is added again.
        ArrayList<Serializable> noDuplicateList = new ArrayList<Serializable>(this.dataList);
        // Without a result or a list the content stays the same, but listeners are still notified.
        if (recommendDetailResponse.result != null && recommendDetailResponse.result.list != null) {
            noDuplicateList.addAll( Arrays.asList(recommendDetailResponse.result.list.pois) );
        }
        dataList = noDuplicateList;
        notifyDataSetChanged();
    }

    /**
     * 详情推荐页面，清空poi
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }
    //endregion

    //region BaseAdapter inherited methods
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new DetailItemLayout is made only when nothing is recycled; its holder is created on
        // the first bind and kept in the tag.
        if (view == null) {
            view = new DetailItemLayout(context);
        }
        DetailItemLayout dLayout = (DetailItemLayout) view;
        RecommendDetailViewHolder holder = (RecommendDetailViewHolder) dLayout.getTag();
        if (holder == null) {
            holder = RecommendDetailViewHolder.create(dLayout);
            dLayout.setTag(holder);
        }

        // The cast is unchecked, so every entry must be a PoiInfo.
        RecommendDetailResponse.PoiInfo poi = (RecommendDetailResponse.PoiInfo) dataList.get(i);
        // poi.ext.detailInfo and its recReason must not be null for any entry.
        holder.imageView.setImageUrl(poi.ext.detailInfo.imageUrl);
        bindPriceInfo(holder, poi);
        bindActivityInfo(holder, poi);
        holder.nameView.setText(poi.name);
        holder.ratingBar.setRating( (float) poi.ext.detailInfo.overallRating );
        // The reason row shows only for a non-empty reason that is not the literal text "null".
        if ( !TextUtils.isEmpty(poi.ext.detailInfo.recReason.reason) && !"null".equals(poi.ext.detailInfo.recReason.reason) ) {
            holder.reasonLayout.setVisibility(View.VISIBLE);
            holder.reasonView.setText("推荐理由：" + poi.ext.detailInfo.recReason.reason);
        } else {
            holder.reasonLayout.setVisibility(View.GONE);
        }

        // Position 0 is tested first, so a single row is styled HEADER; three rows are styled
        // HEADER, MIDDLE, BOTTOM.
        if (i == 0) {
            dLayout.setItemPosition(AbstractItemLayout.ItemPositionType.HEADER);
        } else if (i == this.dataList.size() - 1) {
            dLayout.setItemPosition(AbstractItemLayout.ItemPositionType.BOTTOM);
        } else {
            dLayout.setItemPosition(AbstractItemLayout.ItemPositionType.MIDDLE);
        }

        return view;
    }
    //endregion

    //region inner private methods
    private void bindActivityInfo(RecommendDetailViewHolder holder, RecommendDetailResponse.PoiInfo poi) {
        // Each flag multiplies its total, so flag 1 shows the total and flag 0 hides it. For
        // example, premiumFlag 1 with discountTotal 3 shows "优惠3".
        int discountFlag = poi.ext.detailInfo.premiumFlag * poi.ext.detailInfo.discountTotal;
        int grouponFlag = poi.ext.detailInfo.grouponFlag * poi.ext.detailInfo.grouponTotal;
        // The activity area shows when either product is positive, and each label shows only for
        // its own positive product. For example, discount 0 with groupon flag 1 and total 2 shows
        // only "团购2".
        if ((discountFlag + grouponFlag) > 0) {
            holder.activityLayout.setVisibility(View.VISIBLE);
            holder.offPriceView.setVisibility(discountFlag > 0 ? View.VISIBLE : View.GONE);
            holder.offPriceView.setText("优惠" + discountFlag);
            holder.grouponView.setVisibility(grouponFlag > 0 ? View.VISIBLE : View.GONE);
            holder.grouponView.setText("团购" + grouponFlag);
        } else {
            holder.activityLayout.setVisibility(View.GONE);
        }
    }

    private void bindPriceInfo(RecommendDetailViewHolder holder, RecommendDetailResponse.PoiInfo poi) {
        int price = poi.ext.detailInfo.price;
        String dis = getPoiDistanceText(poi.geo);

        // The builder starts with one space, so a length above 1 means a part was already added.
        // Price 50 with distance "1.2km" gives " 人均50元 | 1.2km"; with neither part the text is
        // just " ".
        StringBuilder builder = new StringBuilder(" ");
        if (price > 0) {
            if (builder.length() > 1) {
                builder.append("| ");
            }
            builder.append("人均").append(price).append("元 ");
        }
        if (!TextUtils.isEmpty(dis)) {
            if (builder.length() > 1) {
                builder.append("| ");
            }
            builder.append(dis);
        }

        holder.detailView.setText(builder.toString());
    }

    private String getPoiDistanceText(String poiGeo) {
        // This call also retries fetching the location; when there is none, the distance is left
        // out of the detail text.
        if (ensureCurrentLocation() == null) {
            return "";
        } else {
            Point poit = TourDataUtils.geoToPoint(poiGeo);
            // currentLocation is non-null here because ensureCurrentLocation has just returned it.
            double distance = GeoUtils.getDistance(currentLocation, poit);
            return TourDataUtils.formatDistance(distance);
        }
    }
    //endregion

    private static class RecommendDetailViewHolder {

        public AsyncImageView imageView;
        public TextView nameView;
        public RatingBar ratingBar;
        public TextView detailView;
        public TextView reasonView;

        public View activityLayout;
        public TextView offPriceView;
        public TextView grouponView;
        public View reasonLayout;

        /**
         * Looks up each child by id inside the given row layout; getView calls it once per row.
         */
        public static RecommendDetailViewHolder create(ViewGroup layout) {
            RecommendDetailViewHolder holder = new RecommendDetailViewHolder();
            holder.imageView = (AsyncImageView) layout.findViewById(R.id.content_image);
            holder.nameView = (TextView) layout.findViewById(R.id.content_name);
            holder.ratingBar = (RatingBar) layout.findViewById(R.id.content_rating);
            holder.detailView= (TextView) layout.findViewById(R.id.content_detail);
            holder.reasonView = (TextView) layout.findViewById(R.id.content_reason);
            holder.activityLayout = layout.findViewById(R.id.content_activity_layout);
            holder.offPriceView = (TextView) layout.findViewById(R.id.content_activity_off_price);
            holder.grouponView = (TextView) layout.findViewById(R.id.ontent_activity_groupon);
            holder.reasonLayout = layout.findViewById(R.id.content_reason_layout);
            return holder;
        }
    }
}
