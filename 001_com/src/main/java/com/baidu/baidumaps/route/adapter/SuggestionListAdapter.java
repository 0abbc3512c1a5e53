/*
 * Binds suggestion rows for a list that supports an auto-complete filter. SimpleAdapter maps each
 * HashMap row to views, and setViewValue steps into that binding to style titles, hide empty
 * secondary text and set a fixed icon. The filter never narrows anything: it always reports the
 * full listItems list, which is the same list given to SimpleAdapter, and refreshes the views when
 * that list is non-empty. A chosen row is turned back into text from its "ItemTitle" entry.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionListAdapter extends SimpleAdapter implements
		Filterable, SimpleAdapter.ViewBinder {

	/**
	 * One filter instance is returned by every getFilter call.
	 */
	SuggestionFilter filter = new SuggestionFilter();
	/**
	 * Same list object handed to SimpleAdapter, so edits to it are what the adapter shows and what
	 * the filter reports.
	 */
	public ArrayList<HashMap<String, Object>> listItems;
	private Context context;

	public SuggestionListAdapter(final Context context, ArrayList<HashMap<String, Object>> mListItem, int resource, String[] from, int[] to) {
		super(context, mListItem, resource, from, to);
		this.context = context;
		listItems = mListItem;
		// Sends every view binding through setViewValue below.
		this.setViewBinder(this);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean ret = false;

		// Gravity is reset first because a recycled view may still carry the centered gravity set
		// for the delete-history row.
		if (view instanceof TextView) {
			((TextView)view).setGravity(Gravity.NO_GRAVITY);
		}

		if (view.getId() == R.id.ItemTitle) {
			String title = (String)data;

			 //删除提示文本
            if(!TextUtils.isEmpty(title) && title.trim().equals(context.getString(R.string.nav_text_delete_history))){
                ((TextView)view).setText(title);
			    ((TextView)view).setGravity(Gravity.CENTER_HORIZONTAL);
			    return true;
            }
            // Splits on single spaces. For example, the home_des string, a space and "X" gives
            // name = home_des and addr "X", and any third token after another space is dropped. If
            // the first token is neither home_des nor company_des, or there is no second token,
            // control falls through with ret false, so SimpleAdapter binds the plain title text.
            if(!TextUtils.isEmpty(title) && !title.trim().equals(context.getString(R.string.nav_text_delete_history))){
                String name = "";
                String addr = "";
                String[] splittitle = title.split(" ");
                if(splittitle != null && splittitle.length > 0){
                     name = splittitle[0];
                }
                if((name != null && name.equals(context.getString(R.string.home_des)) || (name != null && name.equals(context.getString(R.string.company_des))))){
                    if(splittitle != null && splittitle.length > 1){
                        addr = splittitle[1];
                    }
                    if(addr != null && addr.length() > 0){
                        SpannableStringBuilder multiWord = new SpannableStringBuilder();
                        SpannableString spanText = new SpannableString(name);
                        // Name is black at 16 and address grey at 14; the true flag makes both
                        // sizes dip-based.
                        spanText.setSpan(new ForegroundColorSpan(0xff000000), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spanText.setSpan(new AbsoluteSizeSpan(16, true), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        multiWord.append(spanText); 
                        multiWord.append(" ");
                        SpannableString spanText1 = new SpannableString(addr);
                        spanText1.setSpan(new ForegroundColorSpan(0xff999999), 0, addr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spanText1.setSpan(new AbsoluteSizeSpan(14, true), 0, spanText1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        multiWord.append(spanText1);
                        ((TextView)view).setText(multiWord);
                        ((TextView)view).setGravity(Gravity.NO_GRAVITY);
                        return true;
                    }
                }              
            }
		}

		if (view.getId() == R.id.ItemText) {
			// textRepresentation is SimpleAdapter's string form of the data, so a missing entry
			// arrives here as empty and hides the view.
			if (TextUtils.isEmpty(textRepresentation)) {
				view.setVisibility(View.GONE);  // 如果数据为空的话，就设置不可见
			} else {
				view.setVisibility(View.VISIBLE); // 如果数据不为空，就设置为可见
				((TextView)view).setText(textRepresentation); // 不为空的话，就设置文本。
			}

			// True tells SimpleAdapter this view is already bound.
			ret = true;
		} else if (view.getId() == R.id.itemIcon) {
			((ImageView)view).setImageResource(R.drawable.icon_poi_history);
			// Returning false lets SimpleAdapter run its own image binding afterwards, which may
			// replace this drawable with the row's data.
			ret = false;
		}
		return ret;
	}

	class SuggestionFilter extends Filter {

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// Lets widgets such as AutoCompleteTextView fill their text with the chosen row's
			// title.
			return getItemTitle(resultValue);
		}

		public String getItemTitle(Object resultValue) {
			if (resultValue instanceof HashMap<?, ?>) {
				HashMap<?, ?> map = (HashMap<?, ?>)resultValue;
				// Returns null when the map has no "ItemTitle" entry; a non-String value there
				// throws ClassCastException.
				return (String)(map.get("ItemTitle"));
			}
			return null;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The constraint is ignored, so every query reports the whole list. Filter runs this
			// off the UI thread and reads listItems without copying it.
			ArrayList<HashMap<String, Object>> tmpDataShown = listItems;
			results.values = tmpDataShown;
			results.count = tmpDataShown.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Null results or an empty list skip the refresh, so the views keep what they showed
			// before.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			}
		}
	}
}
