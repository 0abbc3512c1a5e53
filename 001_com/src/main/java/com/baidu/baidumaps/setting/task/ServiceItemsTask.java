/*
 * Shows the service-terms screen. It inflates the layout, sets a custom top bar whose back image
 * calls goBack, and hides the bar's right view. It then appends the data-provider credits to the
 * terms text that comes from the layout. The hardware back key also calls goBack.
 */
package com.baidu.baidumaps.setting.task;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;

public class ServiceItemsTask extends BaseTask {
    private ImageView backButton;
    private TextView serviceItemsText = null;
    private Context context = null;
    private View rootView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before inflating because View.inflate needs it.
        context = this;

        rootView = View.inflate(context, R.layout.about_service_items, null);
        setContentView(rootView);
        backButton = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        TextView tvMiddle = (TextView) rootView.findViewById(R.id.tv_topbar_middle_detail);
        tvMiddle.setText("服务条款");
        View tvRight = rootView.findViewById(R.id.tv_topbar_right_map);
        // INVISIBLE rather than GONE keeps the view's space in the top bar layout.
        tvRight.setVisibility(View.INVISIBLE);

        serviceItemsText = (TextView) rootView.findViewById(R.id.service_items_txt);
        // The cast requires the layout's text to be a plain String; a styled CharSequence would
        // throw ClassCastException here.
        String serviceItems = (String) serviceItemsText.getText();
        // The credits start after a space and newline, and the lines are separated by \r\n.
        serviceItems += " \n数据提供商:Data @NavInfo & CenNavi & Palmcity\r\n" +
                "Image @DigitalGlobe & chinasiwei\r\n" +
                "TTS @SinoVoice";
        serviceItemsText.setText(serviceItems);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled the same way as the top bar's back image. Any other key returns false.
        boolean rtn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                rtn = true;
                break;
            default:
                break;
        }
        return rtn;
    }

}
