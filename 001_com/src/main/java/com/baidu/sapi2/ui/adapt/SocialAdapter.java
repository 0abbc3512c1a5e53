/*
 * Fills list rows for a social item layout from a list of maps. When no recycled view is given,
 * getView inflates the row and stores a ViewHolder in the row's tag. Each row reads an Integer
 * drawable resource id under "ItemImage" and a String label under "ItemText". The from/to mapping
 * passed to SimpleAdapter plays no part in how rows are filled, because getView never calls the
 * base implementation.
 */
package com.baidu.sapi2.ui.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialAdapter extends SimpleAdapter {

	private LayoutInflater inflater;

	private ArrayList<HashMap<String, Object>> data;

	public SocialAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);

		// Kept so getView reads the same list whose size the base adapter reports.
		this.data = data;

		init(context);

	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int id) {
		return super.getItemId(id);
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_sapi_social_item, null);

			holder = new ViewHolder(convertView, pos);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Unboxing needs a non-null Integer here, so a row map without "ItemImage" throws.
		int localBitmap = (Integer) data.get(pos).get("ItemImage");
		holder.icon.setImageResource(localBitmap);

		String localLable = (String) data.get(pos).get("ItemText");
		// A null label leaves whatever text a recycled row already shows.
		if (localLable != null) {
			holder.name.setText(localLable);
		}

		return convertView;
	}

	@Override
	public ViewBinder getViewBinder() {
		return super.getViewBinder();
	}

	@Override
	public void setViewBinder(ViewBinder viewBinder) {
		super.setViewBinder(viewBinder);
	}

	public class ViewHolder {
		ImageView icon;
		TextView name;

		public ViewHolder(View convertView, int position) {
			icon = (ImageView) convertView
					.findViewById(R.id.sapi_social_item_image);

			name = (TextView) convertView
					.findViewById(R.id.sapi_social_item_text);

			// Tagging lets later getView calls with this recycled view reuse the holder instead of
			// looking the child views up again.
			convertView.setTag(this);
		}
	}

}
