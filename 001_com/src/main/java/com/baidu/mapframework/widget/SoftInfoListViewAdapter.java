/*
 * Adapts a list of ResolveInfo entries to rows built from the shareitem layout. Each row shows the
 * entry's icon and label, loaded from the PackageManager. Positions double as item ids.
 */
package com.baidu.mapframework.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.List;

public class SoftInfoListViewAdapter extends BaseAdapter {
	private List<ResolveInfo> infoList = null;
	private Context context = null;

	/**
	 * Leaves the list and context null; getCount and getView need the values set by the
	 * two-argument constructor.
	 */
	public SoftInfoListViewAdapter() {

	}

	public SoftInfoListViewAdapter(Context m_context,
			List<ResolveInfo> resolveInfos) {
		context = m_context;
		infoList = resolveInfos;

	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResolveInfo resilve = infoList.get(position);
		// The label and icon are loaded again on every getView call, including for recycled rows.
		PackageManager pkgManager = context.getPackageManager();
		String label = resilve.loadLabel(pkgManager).toString();
		Drawable icon = resilve.loadIcon(pkgManager);

		// Reuses a recycled row when one is given; otherwise a new row is inflated with no parent,
		// and the list attaches it.
		View itemContentView = (convertView == null) ? LayoutInflater.from(context)
				.inflate(R.layout.shareitem, null) : convertView;
		ImageView iv = (ImageView) itemContentView
				.findViewById(R.id.shareItemImage);
		iv.setImageDrawable(icon);
		TextView tv = (TextView) itemContentView
				.findViewById(R.id.shareItemTitle);
		tv.setText(label);
		return itemContentView;
	}
}
