/*
 * Holds the views of one bus line row in the POI result list. PoiListAdapter creates it for items
 * that have no route and a poiType of 2 or 4, calls createView to inflate list_item_place, and
 * then calls bindData, which relies on bindViews having filled poiImage and titleText.
 */
package com.baidu.baidumaps.poi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.SearchParams;

class BusLinePoiHolder extends BaseViewHolder{

    ImageView poiImage;
    TextView titleText;

    /**
     * Setting viewType lets PoiListAdapter.isViewType recognise a recycled row by its tag and
     * reuse this holder for it.
     */
    BusLinePoiHolder(PoiListAdapter adapter){
        viewType = ViewType.BusLineView;
        this.adapter = adapter;
    }

    @Override
    View createView(LayoutInflater inflater) {
        return super.inflate(inflater, R.layout.list_item_place);
    }

    @Override
    void bindViews(View view) {
        poiImage = (ImageView) view.findViewById(R.id.ItemImage);
        titleText = (TextView) view.findViewById(R.id.ItemTitle);
    }

    /**
     * poi.markIcon is used directly as a drawable resource id, so it must name a valid drawable.
     */
    public void bindData(SearchParams poi, int position){
        titleText.setText(poi.name);
        poiImage.setImageResource(poi.markIcon);
    }
}
