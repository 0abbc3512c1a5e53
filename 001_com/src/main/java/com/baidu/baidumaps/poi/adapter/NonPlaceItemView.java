/*
 * Fills one row of the POI result list for an entry without place details, using a SearchParams.
 * bindViews looks up every child view and must run before bindData. bindData then shows the
 * number, name, distance and city, always hides the image and rating bar, and attaches the
 * adapter's listener to the map layout. It sets up the call button from poi.phone and the favorite
 * marker from poi.selected. Every part bindData touches is given its visibility on each call.
 */
package com.baidu.baidumaps.poi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.common.widget.AsyncImageView;

class NonPlaceItemView extends BaseViewHolder {

    AsyncImageView image;
    TextView titleNum;
    TextView distance;
    TextView title;
    RatingBar ratingBar;
    TextView address;
    Button mapButton;
    RelativeLayout mapLayout;
    Button callButton;
    RelativeLayout callLayout;
    ImageView favoriteIcon;
    ImageView horizontalLine;
    RelativeLayout telAndMapContainer;
    ImageView verticalLine;

    NonPlaceItemView(PoiListAdapter adapter) {
        this.viewType = ViewType.NonPlaceView;
        this.adapter = adapter;
    }

    @Override
    View createView(LayoutInflater inflater) {
        return super.inflate(inflater, R.layout.poi_list_item_non_place);
    }

    @Override
    void bindViews(View view) {
        // Every view field is null until this runs, so it must come before bindData.
        image = (AsyncImageView) view.findViewById(R.id.ItemImage);
        distance = (TextView) view.findViewById(R.id.ItemDistance);
        title = (TextView) view.findViewById(R.id.ItemTitle);
        ratingBar = (RatingBar) view.findViewById(R.id.place_ratingbar);
        address = (TextView) view.findViewById(R.id.address);
        mapLayout = (RelativeLayout) view.findViewById(R.id.button_map_layout);
        mapButton = (Button) view.findViewById(R.id.button_map);
        callLayout = (RelativeLayout) view.findViewById(R.id.button_call_layout);
        callButton = (Button) view.findViewById(R.id.button_call);
        favoriteIcon = (ImageView) view.findViewById(R.id.favorite_icon);
        titleNum = (TextView) view.findViewById(R.id.title_num);
        horizontalLine = (ImageView) view.findViewById(R.id.horizontal_line);
        telAndMapContainer = (RelativeLayout) view.findViewById(R.id.tel_and_map_container);
        verticalLine = (ImageView) view.findViewById(R.id.vertical_line1);
    }

    public void bindData(SearchParams poi, int position) {
        // The image and rating bar are hidden on every bind, because this row type never fills
        // them.
        image.setVisibility(View.GONE);
        // Numbering leaves out the bus-line rows the adapter counts: position 2 with busLineCount
        // 1 shows "2.".
        titleNum.setText(String.format("%s.", position + 1 - adapter.busLineCount));
        title.setText(poi.name);
        setDistance(poi);
        ratingBar.setVisibility(View.GONE);
        setAddress(poi);

        // The item is stored as the map layout's tag before the adapter's getHereToClickListener
        // listener is attached.
        mapLayout.setTag(poi);
        mapLayout.setOnClickListener(adapter.getHereToClickListener());
        setCallButton(poi);
        setFavorite(poi.selected);
    }

    private void setDistance(SearchParams poi) {
        // The distance label shows poi.distance, while the address label below shows poi.city.
        String distanceText = poi.distance;
        if (!TextUtils.isEmpty(distanceText)) {
            distance.setText(distanceText);
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }

    }

    private void setAddress(SearchParams poi) {
        String addr = poi.city;
        // The address label shows the city. TextUtils.isEmpty treats null and empty alike, so
        // either one hides the label.
        if (!TextUtils.isEmpty(addr)) {
            address.setText(addr);
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }
    }

    /**
     * The call button stays visible either way. Only a non-empty phone enables it and
     * attaches the adapter's tel listener. Otherwise it is greyed and has no listener.
     */
    private void setCallButton(SearchParams poi) {
        Context context = adapter.activity;
        // Enabling and disabling set the text colour, the enabled state and the listener together,
        // so a row reused after an item with a phone keeps no old listener.
        if (!TextUtils.isEmpty(poi.phone)) {
            callButton.setTextColor(context.getResources().getColor(R.color.des));
            callButton.setEnabled(true);
            callLayout.setTag(poi);
            callLayout.setOnClickListener(adapter.getTelClickListener());
            callLayout.setEnabled(true);
            callLayout.setVisibility(View.VISIBLE);
        } else {
            callButton.setTextColor(context.getResources().getColor(R.color.listitem_text));
            callButton.setEnabled(false);
            callLayout.setOnClickListener(null);
            callLayout.setEnabled(false);
            callLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setFavorite(boolean haveFav) {
        // The favorite marker follows the item's selected flag, so it is shown or hidden on every
        // bind.
        if (haveFav) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
    }
}
