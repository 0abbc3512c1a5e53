package com.baidu.baidumaps.common;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

/**
 * Item click listener for a list backed by a SeparatedListAdapter: reports the clicked row's
 * position in the adapter (list header views not counted), its section and its index there.
 */
public abstract class OnSeparatedListItemClickListener implements AdapterView.OnItemClickListener {
	private final SeparatedListAdapter.PositionInSection position = new SeparatedListAdapter.PositionInSection();

	public abstract void onSeparatedListItemClick(AdapterView<?> parent, View view, int positionInAll,
			String section, int positionInSection, long id);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (parent instanceof ListView) {
			pos -= ((ListView) parent).getHeaderViewsCount();
		}
		Adapter adapter = parent.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		position.reset();
		if (adapter instanceof SeparatedListAdapter) {
			((SeparatedListAdapter) adapter).locatePosition(pos, position);
		}
		onSeparatedListItemClick(parent, view, pos, position.section, position.index, id);
	}
}
