/*
 * Header with a title, a back button and a map button that opens the map page for the stored list
 * result. bind sets the title, shows or hides the map button from hide_map_button, and wires both
 * listeners, but only when data is non-null. The views come from onViewCreated, which the base
 * constructor calls before any bind.
 */
package com.baidu.components.platform.manager.launch.template.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.components.platform.api.PageNavigator;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.launch.WebComContainer;
import com.baidu.components.platform.message.command.PoiSearchCommand;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.JsonUtils;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import org.json.JSONObject;

/**
 * The Class SimpleHeaderTemplate.
 */
public class SimpleHeaderTemplate extends BaseTemplate implements ComponentConstants {

    private ImageView backButton;
    private TextView mapButton;
    private TextView titleView;

    /* (non-Javadoc)
     * @see com.baidu.components.platform.manager.launch.template.TemplateView#getPosition()
     */
    @Override
    public Position getPosition() {

        return Position.Header;
    }

    @Override
    public void bind(JSONObject data, String responce) {


        // With null data nothing changes and no listeners are attached.
        if (data != null) {
            String title = JsonUtils.getString(data, "title");
            titleView.setText(title);

            updateMapButton(data);

            mapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().sendStatAction("scnl_map_clk");

                    // Some keys are put twice and Bundle keeps the later value, so SearchKey ends
                    // up as the title, not the QueryHolder key.
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("ispoilist", true);           //  是列表
                    bundle.putInt("SearchType", 11);

                    bundle.putString("SearchKey", QueryHolder.getQueryKey());
                    // poiindex is fixed at 0 here, unlike the POI header, which passes the clicked
                    // row.
                    bundle.putInt("poiindex", 0);

                    bundle.putInt("PageIndex", WebComContainer.getPageNum());   //  pageIndex
                    bundle.putBoolean("fromjson", true);                   //  是json格式的

                    // Reads the stored list result, with the same call the POI header makes on its
                    // list path.
                    bundle.putString("JsonData", SearchResultFacade.getInstance().getResult(1, 0).toString());

                    // title is captured from the bind that created this listener, and each bind
                    // replaces the listener, so the page receives the latest bound title.
                    bundle.putString("SearchKey", title);
                    bundle.putInt("poiindex", 0);
                    bundle.putInt("PageIndex", WebComContainer.getPageNum());   //  pageIndex
                    bundle.putInt("CenterPtX", PoiSearchCommand.lastCenterX);
                    bundle.putInt("CenterPtY", PoiSearchCommand.lastCenterY);

                    TaskManagers.get().startPage(ComponentManager.getInstance().getCurrentTask(),
                            PoiDetailMapPage.class.getName(), bundle);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The host must be a WebComContainer for this cast; back presses it does not
                    // handle go to PageNavigator.
                    WebComContainer container = (WebComContainer) SimpleHeaderTemplate.this.container;
                    if (!container.handleBack()) {
                        PageNavigator.canGoBack();
                    }
                }
            });
        }
    }

    private void updateMapButton(JSONObject data) {
        // A missing or false flag shows the button; true makes it INVISIBLE, which keeps its
        // layout space, unlike GONE.
        boolean hideMap = data.optBoolean("hide_map_button", false);

        if (hideMap) {
            mapButton.setVisibility(View.INVISIBLE);
        } else {
            mapButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = getInflater();
        View view = inflater.inflate(R.layout.com_platform_simple_header, null);

        return view;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // Runs during base construction, before bind, so these views are ready when bind uses
        // them.
        backButton = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        mapButton = (TextView) rootView.findViewById(R.id.tv_topbar_right_map);
        titleView = (TextView) rootView.findViewById(R.id.tv_topbar_middle_detail);
    }
}
