/*
 * Header template built on PlaceTitleBar that shows a title and at most one right-hand button, and
 * listens to the bar's clicks. bind stores the first entry of buttons so that a later map click
 * can dispatch it to the host as "onClickFunction". The back click asks the host first and falls
 * back to PageNavigator.
 */
package com.baidu.components.platform.manager.launch.template.view;

import android.view.View;

import com.baidu.baidumaps.poi.widget.PlaceTitleBar;
import com.baidu.components.platform.api.PageNavigator;
import com.baidu.components.platform.manager.launch.WebComContainer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class HeaderTemplate.
 */
public class HeaderTemplate extends BaseTemplate implements PlaceTitleBar.TitleBarListener {

    private static final String ON_CLICK_FUNCTION = "onClickFunction";

    private PlaceTitleBar titleBar;

    private JSONObject rightButton;

    private WebComContainer container2;

    private void ensureTitleBar() {
        if (titleBar == null) {
            titleBar = new PlaceTitleBar(appContext);
            titleBar.setListener(this);
        }
    }

    @Override
    protected void onViewCreated(View rootView) {
    }

    @Override
    public void bind(JSONObject data, String callBack) {

        ensureTitleBar();
        // Cleared first so that a rebind without buttons does not dispatch a stale button.
        rightButton = null;
        if (data != null) {
            String title = data.optString("title", "");
            titleBar.setTitle(title);

            JSONArray buttons = data.optJSONArray("buttons");
            // isNull(0) is also true for an empty array, so [] hides the right button just as a
            // missing key does.
            if ((buttons != null) && (!buttons.isNull(0))) {
                JSONObject rightButton = buttons.optJSONObject(0);
                String rightTitle = rightButton.optString("name", "");
                titleBar.setRightButtonText(rightTitle);
                this.rightButton = rightButton;
            } else {
                titleBar.setRightButtonVisible(false);
            }
        }
    }

    @Override
    public Position getPosition() {
        return Position.Header;
    }

    protected View createView() {
        ensureTitleBar();
        return titleBar;
    }

    @Override
    public void onBackClick() {
        if (container2 == null) {
            // Cast once and cached; the host must be a WebComContainer or this throws.
            container2 = (WebComContainer) container;
        }
        if (!container2.handleBack()) {
            PageNavigator.canGoBack();
        }
    }

    @Override
    public void onMapClick() {
        if (container2 == null) {
            container2 = (WebComContainer) container;
        }
        // Without a bound button, the click does nothing.
        if (rightButton != null) {
            container2.dispatch(ON_CLICK_FUNCTION, rightButton, null);
        }
    }

}
