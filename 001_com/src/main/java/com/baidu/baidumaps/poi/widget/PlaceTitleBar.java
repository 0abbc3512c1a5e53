/*
 * A place-page title bar. Each constructor inflates the shared top-bar layout into this view and
 * then runs ensureUI, which looks up the back button and the right-side map button and routes both
 * clicks to this view's onClick. onClick forwards each click to the TitleBarListener given to
 * setListener, and drops it when no listener is set. The title text, the right button's text and
 * the right button's visibility are set through plain setters on the views that ensureUI finds.
 */
package com.baidu.baidumaps.poi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

/**
 * 地点页TitleBar
 *
 */
public class PlaceTitleBar extends LinearLayout implements View.OnClickListener
{
	private ImageView mBackBtn = null;
	private TextView mTitle = null;
	private TextView mMapBtn = null;
	private TitleBarListener mListener = null;
	
	public void setListener( TitleBarListener listener ) {
		mListener = listener;
	}
	
	public PlaceTitleBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_topbar_poi, this, true);
		ensureUI();
	}
	
	public PlaceTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_topbar_poi, this, true);
		ensureUI();
	}
	
	/**
	 * This must run after inflate, because findViewById only finds children that the inflate
	 * added. The bar's height is fixed to the search-box dimension resource, whatever the layout
	 * XML says.
	 */
	private void ensureUI() {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.common_searchbox_search_high));
		this.setLayoutParams(lp);
		
		mBackBtn = (ImageView) findViewById(R.id.iv_topbar_left_back);
		mTitle = (TextView) findViewById(R.id.tv_topbar_middle_detail);
		mMapBtn = (TextView) findViewById(R.id.tv_topbar_right_map);
		
		mBackBtn.setOnClickListener(this);
		mMapBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if( mListener != null )
		{
			switch( v.getId() )
			{
			case R.id.iv_topbar_left_back:
				mListener.onBackClick();
				break;
				
			case R.id.tv_topbar_right_map:
				mListener.onMapClick();
				break;
			}
		}
	}
	
	public void setRightButtonVisible( boolean bVisible ) {
		if( bVisible ) {
			mMapBtn.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the button's space, so the title does not shift
			// when the button is hidden.
			mMapBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setTitle( String title ) {
		mTitle.setText(title);
	}
	
	public void setRightButtonText( String title ) {
		mMapBtn.setText(title);
	}

	public interface TitleBarListener
	{
		public void onBackClick();
		public void onMapClick();
	}
}
