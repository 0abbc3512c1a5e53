/*
 * Header for a POI detail page with a back button and a map button. bind parses the POI through
 * PoiTemplate, records its non-zero coordinates in static fields shared by all instances, and
 * wires both buttons. When the previous page was the list, the map button opens a map page over
 * the whole result list; otherwise it asks the host to show its own map.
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
import com.baidu.platform.comapi.statistics.StatisticsManager;

import org.json.JSONObject;

/**
 * The Class PoiHeaderTemplate.
 */
public class PoiHeaderTemplate extends PoiTemplate implements ComponentConstants {

    private TextView mapButton;
    private ImageView backButton;

    /**
     * Static, so the values persist across instances and bindings.
     */
    public static int cachedX, cachedY;

    /* (non-Javadoc)
     * @see com.baidu.components.platform.manager.launch.template.TemplateView#getPosition()
     */
    @Override
    public Position getPosition() {


        return Position.Header;
    }

    @Override
    public void bind(JSONObject data, String responce) {
        // Sets poiInfo, which the coordinate caching and both listeners rely on.
        super.bind(data, responce);



        // Each axis is updated only when its new value is non-zero, so a POI at (0, 500) keeps the
        // earlier cachedX and sets cachedY to 500.
        if (poiInfo.geoPoint.x != 0) {
            cachedX = poiInfo.geoPoint.x;
        }

        if (poiInfo.geoPoint.y != 0) {
            cachedY = poiInfo.geoPoint.y;
        }

        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                StatisticsManager.getInstance().sendStatAction("scnd_map_clk");

                // Requires a WebComContainer host, since getWebContainer returns null otherwise.
                if (getWebContainer().getPreviousPageName().equals("list")) {

                    Bundle bundle = new Bundle();

                    bundle.putBoolean("ispoilist", true);           //  是列表
                    bundle.putInt("SearchType", 11);
                    bundle.putBoolean("fromjson", true);                   //  是json格式的

                    // The list result is passed as JSON text, together with the clicked row's
                    // index, the page number and the last search center.
                    bundle.putString("JsonData", SearchResultFacade.getInstance().getResult(1, 0).toString());

                    bundle.putInt("poiindex", poiInfo.index);               //  index
                    bundle.putInt("PageIndex", WebComContainer.getPageNum());   //  pageIndex
                    bundle.putInt("CenterPtX", PoiSearchCommand.lastCenterX);
                    bundle.putInt("CenterPtY", PoiSearchCommand.lastCenterY);

                    TaskManagers.get().startPage(ComponentManager.getInstance().getCurrentTask(),
                            PoiDetailMapPage.class.getName(), bundle);

                } else {
                    getWebContainer().showMap();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host must be a WebComContainer; when it does not consume the back press,
                // PageNavigator handles it.
                WebComContainer container = (WebComContainer) PoiHeaderTemplate.this.container;
                if (!container.handleBack()) {
                    PageNavigator.canGoBack();
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see com.baidu.components.platform.manager.launch.template.view.BaseTemplate#createView()
     */
    @Override
    protected View createView() {
        LayoutInflater inflater = getInflater();
        View view = inflater.inflate(R.layout.com_platform_poidetail_header, null);
        return view;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // Runs from the base constructor, so both buttons are set before bind adds listeners.
        mapButton = (TextView) rootView.findViewById(R.id.btn_map);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
    }

}
