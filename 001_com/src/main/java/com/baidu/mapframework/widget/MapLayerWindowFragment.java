/*
 * Fragment whose view is a new MapLayerLayout for the host activity, built on every onCreateView;
 * the inflater, container and saved state go unused.
 */
package com.baidu.mapframework.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapframework.common.mapview.MapLayerLayout;

/**
 * 地图层的fragment容器
 */
public class MapLayerWindowFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapLayerLayout view = new MapLayerLayout(getActivity());

		return view;
	}
}
