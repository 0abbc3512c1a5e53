/*
 * Fills one row of the POI result list from a SearchParams, using one layout for two kinds of
 * entry. bindViews looks up every child view once. After that, bindDiscountData or
 * bindDownloadData fills the row, and each one sets the visibility of every part it does not fill,
 * so a row bound one way after the other keeps no stale labels. Both paths share the image,
 * distance, comment and favorite helpers. Prices and buy count belong to bindDownloadData, and the
 * download count to bindDiscountData.
 */
package com.baidu.baidumaps.poi.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.common.widget.AsyncImageView;

class DiscountItemView extends BaseViewHolder {

    public AsyncImageView image;
    public TextView distance;
    public TextView title;
    public TextView comment;
    public TextView currentPrice;
    public TextView originalPrice;
    public TextView buyCount;
    public FrameLayout imageContainer;
    public TextView downloadCount;
    public ImageView favoriteIcon;
    public TextView titleNum;
    public ImageView markerImage;

    DiscountItemView(PoiListAdapter adapter) {
        // The view type marks which kind of row this holder builds, and the adapter is kept for
        // its showImage setting used by loadImage.
        this.viewType = ViewType.DiscountView;
        this.adapter = adapter;
    }

    @Override
    View createView(LayoutInflater inflater) {
        return super.inflate(inflater, R.layout.poi_list_item_template_discount);
    }

    @Override
    void bindViews(View view) {
        // Every view field stays null until this runs, so it must come before either bind method.
        image = (AsyncImageView) view.findViewById(R.id.ItemImage);
        distance = (TextView) view.findViewById(R.id.ItemDistance);
        title = (TextView) view.findViewById(R.id.ItemTitle);
        comment = (TextView) view.findViewById(R.id.discount_comment);
        currentPrice = (TextView) view.findViewById(R.id.current_price);
        originalPrice = (TextView) view.findViewById(R.id.origional_price);
        buyCount = (TextView) view.findViewById(R.id.buy_count);
        downloadCount = (TextView) view.findViewById(R.id.download_count);
        favoriteIcon = (ImageView) view.findViewById(R.id.favorite_icon);
        titleNum = (TextView) view.findViewById(R.id.title_num);
        markerImage = (ImageView) view.findViewById(R.id.ImageViewMarker);
        imageContainer = (FrameLayout) view.findViewById(R.id.ImageContainer);
    }

    void bindDiscountData(SearchParams poi, int position) {
        markerImage.setVisibility(View.GONE);
        loadImage(poi.route.image);
        // Numbering starts at one: position 0 shows "1." and position 9 shows "10.".
        titleNum.setText(String.format("%s.", position + 1));
        title.setText(poi.name);
        setDistance(poi.distance);
        setComment(poi.route.discountContent);
        // This path fills no prices or buy count, and hides them explicitly because
        // bindDownloadData fills the same views.
        currentPrice.setVisibility(View.GONE);
        originalPrice.setVisibility(View.GONE);
        buyCount.setVisibility(View.GONE);
        setDownloadCount(poi.route.discountDl);
        setFavorite(poi.selected);
    }

    void bindDownloadData(SearchParams poi, int position) {
        markerImage.setVisibility(View.GONE);
        loadImage(poi.route.image);
        titleNum.setText(String.format("%s.", position + 1));
        title.setText(poi.name);
        setDistance(poi.distance);
        setComment(poi.route.grouponTitle);
        // Prices appear only when both strings parse as positive numbers, as setPrices checks.
        setPrices(poi.route.grouponPrice, poi.route.regularPrice);
        downloadCount.setVisibility(View.GONE);
        setBuyCount(poi.route.grouponNum);
        setFavorite(poi.selected);
    }

    private void loadImage(String imageUrl) {
        // With images turned off in the adapter, the whole container is hidden and the URL is set
        // to null, so no earlier item's URL stays set.
        if (!adapter.showImage) {
            image.setImageUrl((String) null);
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            if (imageUrl != null && !"".equals(imageUrl)) {
                image.setImageUrl(imageUrl);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setImageUrl((String) null);
                image.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setDistance(String distanceText) {
        if (distanceText != null && !"".equals(distanceText)) {
            distance.setText(distanceText);
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
    }

    private void setComment(String commentText) {
        if (commentText != null && !"".equals(commentText)) {
            // The text is trimmed only when shown. A whitespace-only string passes the check and
            // becomes an empty but visible label.
            comment.setText(commentText.trim());
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }
    }

    private void setPrices(String grouponPrice, String orgPrice) {

        float gPrice = 0;
        float oPrice = 0;
        // A null or non-numeric string makes Float.valueOf throw, and the catch resets gPrice to
        // 0, which hides both labels even if grouponPrice alone parsed.
        try {
            gPrice = Float.valueOf(grouponPrice);
            oPrice = Float.valueOf(orgPrice);
        } catch (Exception e) {
            gPrice = 0;
        }
        // Example: "12.5" and "20" show "￥12.5" and a struck-through "￥20", while "0" or "abc" for
        // either one hides both. The raw strings are displayed, so "20.00" stays "20.00".
        if (gPrice <= 0 || oPrice <= 0) {
            currentPrice.setVisibility(View.GONE);
            originalPrice.setVisibility(View.GONE);
            return;
        }

        currentPrice.setText("￥" + grouponPrice);
        currentPrice.setVisibility(View.VISIBLE);

        originalPrice.setText("￥" + orgPrice);
        // setFlags replaces the paint's whole flag set with strike-through only, which is why
        // anti-aliasing is switched back on by the next line.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice.getPaint().setAntiAlias(true);//抗锯齿
        originalPrice.setVisibility(View.VISIBLE);
    }

    private void setDownloadCount(String downloadText) {
        if (downloadText != null && !"".equals(downloadText)) {
            // The count string is shown unchanged after a fixed prefix.
            downloadCount.setText("下载人数：" + downloadText);
            downloadCount.setVisibility(View.VISIBLE);
        } else {
            downloadCount.setVisibility(View.GONE);
        }
    }

    private void setBuyCount(String buyText) {
        if (buyText != null && !"".equals(buyText)) {
            // The count is wrapped in fixed text on both sides, so "35" becomes 已35人购买.
            buyCount.setText("已" + buyText + "人购买");
            buyCount.setVisibility(View.VISIBLE);
        } else {
            buyCount.setVisibility(View.GONE);
        }
    }

    private void setFavorite(boolean haveFav) {
        // The favorite marker follows the item's selected flag.
        if (haveFav) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
    }
}
