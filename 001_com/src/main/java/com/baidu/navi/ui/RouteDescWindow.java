/*
 * Shows a centered popup with a route's distance, time and destination name, and closes it two
 * seconds after each show. The constructor inflates and measures the content, consumes the back
 * key and every touch, and passes show and dismiss events to an optional RouteDescListener.
 * Callers fill in the text with setRouteInfo and setEndName and then call show, which measures
 * again so the popup fits the new text.
 */
package com.baidu.navi.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.ui.widget.AlwaysMarqueeTextView;
import com.baidu.navi.util.DisplayUtil;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouteDescWindow extends PopupWindow {

    private static final String TAG = RouteDescWindow.class.getSimpleName();
    private static final int MSG_DISMISS = 1;

    private final Context context;
    private View parentView;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView timeText;
    private AlwaysMarqueeTextView endNameText;
    private RouteDescListener listener;

    /**
     * Created with no looper argument, so MSG_DISMISS is handled on the thread that built the
     * window; both show and dismiss remove any pending message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    dismiss();
                    break;
            }
        }
    };

    public RouteDescWindow(Context context, View parent) {
        super(context);
        this.context = context;
        this.parentView = parent;

        View contentView = LayoutInflater.from(context).inflate(R.layout.nav_route_desc_view, null);
        distanceText = (TextView)contentView.findViewById(R.id.route_desc_distance);
        distanceUnitText = (TextView)contentView.findViewById(R.id.route_desc_distance_unit);
        timeText = (TextView)contentView.findViewById(R.id.route_desc_time);
        endNameText = (AlwaysMarqueeTextView)contentView.findViewById(R.id.route_desc_end_name);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Colour 0 gives a fully transparent background.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.NavRouteDescWinAnimation);
        // Measured here so the window has a size before its first show; show measures again after
        // the text changes.
        measureContent();

        setOutsideTouchable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setTouchable(true);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.print("返回了");
                // Only the back key is consumed; any other key returns false and passes on.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        //消费 返回键
                        return true;
                }
                return false;
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null){
                    listener.onDismiss2(RouteDescWindow.this);
                }
            }
        });

        // Returning true consumes every touch before the popup handles it, so the content views
        // get no touches.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void show() {
        Logger.log(TAG, "show");
        measureContent();
        setFocusable(true);
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        if (listener != null){
            listener.onShow(RouteDescWindow.this);
        }

        // Removing the pending message first means a second show restarts the full 2000 ms delay
        // instead of closing early.
        handler.removeMessages(MSG_DISMISS);
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 2000);
    }

    private void measureContent() {
        // The content width may not exceed the display width, and the popup's width and height are
        // then taken from the measured content.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getDisplayWidth(context), View.MeasureSpec.AT_MOST),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(getContentView().getMeasuredWidth());
        setHeight(getContentView().getMeasuredHeight());
    }

    @Override
    public void dismiss() {
        // The timer is cleared on every call, but super.dismiss runs only while showing, so a
        // second call does nothing more.
        handler.removeMessages(MSG_DISMISS);
        if (isShowing()){
            super.dismiss();
            // Focus is dropped after closing, and show sets it again before each display.
            setFocusable(false);
        }
    }

    public void setListener(RouteDescListener listener){
        this.listener = listener;
    }

    public void setRouteInfo(int distance, int time) {
        // dist[0] fills the number field and dist[1] the unit field.
        String[] dist = NaviUtil.splitDistance(distance, NaviUtil.LangEnum.ZH);
        String strTime = NaviUtil.formatTimeString(time, 2);
        distanceText.setText(dist[0]);
        distanceUnitText.setText(dist[1]);
        highlightTime(strTime);
    }

    private void highlightTime(String strTime) {
        Spannable WordtoSpan = new SpannableString(strTime);
        // Every run of digits, dots and '<' gets its own span; for text with 12 and 30 in separate
        // runs, two spans are set.
        Pattern p = Pattern.compile("[0-9.<]+");
        Matcher m = p.matcher(strTime);
        while (m.find()) {
            WordtoSpan.setSpan(new ForegroundColorSpan(0xffb0f526), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        timeText.setText(WordtoSpan);
    }

    public void setEndName(String endName) {
        endNameText.setText(endName);
    }

    /**
     * onShow fires after showAtLocation, and onDismiss2 fires from the dismiss listener set in the
     * constructor.
     */
    public interface RouteDescListener {
        void onShow(RouteDescWindow window);
        void onDismiss2(RouteDescWindow window);
    }
}
