/*
 * Builds a time-length slider as a compound view. It inflates its own layout, installs a thumb
 * drawable, sets the range to 0..719 and writes the fixed end labels "1分钟" and "12小时". The layout
 * listens to its own SeekBar and forwards every callback to an optional listener given through
 * setChangeListener. Callers read and set the position through getProgress and setProgress.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.util.DeviceInfo;

/**
 * 时长选择滑动条布局
 * 
 */
public class ActivitySeekbarLayout extends LinearLayout implements OnSeekBarChangeListener{
	private TextView startLabel;
	private TextView endLabel;
	private SeekBar seekBar;
	private Drawable thumb;

	/**
	 * May be null. Each forwarding callback then drops the event.
	 */
	private OnSeekBarChangeListener changeListener;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public ActivitySeekbarLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Both constructors run init, so the child views exist once construction returns.
		init();
	}

	public ActivitySeekbarLayout(Context context) {
		super(context);
		init();
	}

	
	private void initLabels(){
		setStartLabel();
		setEndLabel();
	}
	
	/**
	 * Treats each step as half an hour. For example, progress 3 gives 1.5, which formats as
	 * "1小时30分钟", progress 2 gives "1小时", and progress 0 gives an empty string.
	 */
	private String formatHours(int progress) {
		double hourValue = progress * 0.5;
		StringBuilder sb = new StringBuilder();
		int hourInt = (int) hourValue;
		int halfInt = (hourValue - (int) hourValue) > 0 ? 1 : 0;
		if (hourInt > 0) {
			sb.append(hourInt).append("小时");
		}
		if (halfInt != 0) {
			sb.append("30分钟");
		}
		return sb.toString();
	}
	
	private void setStartLabel(){
		startLabel.setText("1分钟");
	}

	private void setEndLabel(){
		endLabel.setText("12小时");
	}
	
	private void reset() {
	}

	private void updateProgress(int progress){
	}
	
	/**
	 * Delegates to the inner SeekBar, which clamps to 0..719. The change is reported to
	 * changeListener through onProgressChanged with fromUser false.
	 */
	public void setProgress(int progress){
		seekBar.setProgress(progress);
	}
	
	public int getProgress(){
		return seekBar.getProgress();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (changeListener != null) {
			changeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (changeListener != null) {
			changeListener.onStartTrackingTouch(seekBar);
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (changeListener != null) {
			changeListener.onStopTrackingTouch(seekBar);
		}
	}
	
	public OnSeekBarChangeListener getChangeListener() {
		return changeListener;
	}

	public void setChangeListener(OnSeekBarChangeListener mOnSeekBarChangeListener) {
		this.changeListener = mOnSeekBarChangeListener;
	}

	private void init() {
		// Inflates the layout into this view before findViewById, because the labels and seek bar
		// exist only after inflation.
		LayoutInflater.from(getContext()).inflate(R.layout.loc_activity_seekunit, this);
		startLabel = (TextView)findViewById(R.id.time_start);
		endLabel = (TextView)findViewById(R.id.time_end);
		ViewGroup seekBarLayout = (ViewGroup)findViewById(R.id.seek_bar);	

		seekBar = (SeekBar)seekBarLayout.findViewById(R.id.seekbar);
		thumb = getResources().getDrawable(R.drawable.seek_bar_thumb);
		seekBar.setThumb(thumb);
		// Offsets the thumb by 3 density units, rounded. At density 2.0 this is 6.5, which
		// truncates to 6 pixels.
		seekBar.setThumbOffset((int)(3 * DeviceInfo.getInstance().getDensity() + 0.5));
		seekBar.setMax(719);
		seekBar.setOnSeekBarChangeListener(this);
		initLabels();
	}

}
