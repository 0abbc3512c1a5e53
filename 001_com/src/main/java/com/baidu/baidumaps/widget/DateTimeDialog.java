/*
 * Builds its layout in code: a date picker with the calendar view hidden, a 24-hour time picker,
 * and a row holding cancel and OK buttons of equal width. Both buttons share one click handler,
 * which formats the current picker values and hands them to the matching listener.
 */
package com.baidu.baidumaps.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Dialog picking a departure date and time. Confirm reports the date as "YYYY-MM-DD" with a
 * two-digit hour and minute; cancel reports the values shown.
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {
	public interface DateSelectListener {
		void onTimeConfirmed(String date, String hour, String minute);
	}

	public interface TimeSelectListener {
		void onTimeCancelled(String date, String hour, String minute);
	}

	private final DateSelectListener dateListener;
	private final TimeSelectListener timeListener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final Button okButton;

	/**
	 * Either listener may be null; a click whose listener is null does nothing.
	 */
	public DateTimeDialog(Context context, DateSelectListener dateListener, TimeSelectListener timeListener, int theme) {
		super(context, theme);
		this.dateListener = dateListener;
		this.timeListener = timeListener;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(context);
		// 24-hour mode means getCurrentHour gives 0 to 23.
		timePicker.setIs24HourView(true);
		LinearLayout buttons = new LinearLayout(context);
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(this);
		Button cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(this);
		// A width of 0 with weight 1 splits the row evenly between the two buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancelButton, lp);
		buttons.addView(okButton, lp);
		root.addView(datePicker);
		root.addView(timePicker);
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// DatePicker months are zero-based, hence the +1; month index 0 becomes "01". Locale.US
		// keeps ASCII digits whatever the device locale.
		String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
		// Pads to two digits, e.g. hour 9 gives "09" and minute 5 gives "05".
		String hour = String.format(Locale.US, "%02d", timePicker.getCurrentHour());
		String minute = String.format(Locale.US, "%02d", timePicker.getCurrentMinute());
		// Any view other than okButton, which here means the cancel button, is reported as a
		// cancel.
		if (v == okButton) {
			if (dateListener != null) {
				dateListener.onTimeConfirmed(date, hour, minute);
			}
		} else if (timeListener != null) {
			timeListener.onTimeCancelled(date, hour, minute);
		}
	}
}
