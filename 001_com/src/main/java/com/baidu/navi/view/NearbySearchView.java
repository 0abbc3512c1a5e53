/*
 * Shows the nearby-search controls: a delete box that clears POI bubbles and engine POI data and
 * then hides the panel, and a search-here box that searches the area again with the item poiIndex
 * selects. show and hide also call the base versions. show does anything only while
 * BaseMapStateMachine reports the layer visible, while hide always runs. The null checks on panel
 * let show or hide run before initView without touching views.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.BaseMapStateMachine;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.statistics.NaviStatistics;

import java.util.List;

public class NearbySearchView extends BaseNaviView {
	View panel;
	CheckBox deleteCheckBox;
	CheckBox searchHereCheckBox;

	@Override
	public void initView(Context context, View parentView) {
		panel = parentView.findViewById(R.id.nav_poi_ll);
		deleteCheckBox = (CheckBox) parentView.findViewById(R.id.nav_btn_delete_poi);
		searchHereCheckBox = (CheckBox) parentView.findViewById(R.id.nav_btn_search_here);
		deleteCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviStatistics.recordBehaviour("navi_nearby_search_delete");
				// Order: the manager's bubbles first, then the engine's POI data, then this panel.
				NaviGuideManager.getInstance().showPoiBubbles((List) null, false);
				NavEngine.getInstance().clearPoiData();
				hide();
			}
		});
		searchHereCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviStatistics.recordBehaviour("navi_nearby_search_here");
				// Uses whatever item NaviGuideManager.NaviState.poiIndex currently points at in
				// PoiSearchView.poiSearchItems.
				NaviGuideManager.getInstance().searchArea(
						PoiSearchView.poiSearchItems[NaviGuideManager.NaviState.poiIndex], true);
			}
		});
	}

	@Override
	public void update(Bundle info) {

	}

	@Override
	public void release() {
		
	}
	
	@Override
	public void hide() {
		super.hide();
		if(panel != null)
		{
			panel.setVisibility(View.INVISIBLE);
			deleteCheckBox.setVisibility(View.INVISIBLE);
			searchHereCheckBox.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void show() {
		// With the layer hidden the call does nothing, so neither the base state nor the views
		// change.
		if (BaseMapStateMachine.getInstance().isLayerVisible()) {
			super.show();
			if(panel != null)
			{
				panel.setVisibility(View.VISIBLE);
				deleteCheckBox.setVisibility(View.VISIBLE);
				searchHereCheckBox.setVisibility(View.VISIBLE);
			}
		}
	}

}
