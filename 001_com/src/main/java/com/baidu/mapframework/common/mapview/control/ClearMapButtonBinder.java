/*
 * Binds the map clear button and toggles it between visible and gone. A click logs the action and
 * posts an OverlayList of seven map layers on the default EventBus. It then clears the page stack
 * and starts the map frame page again. If the task manager has no root record, one naming the map
 * activity and page is pushed first, so clearing starts from a known base.
 */
package com.baidu.mapframework.common.mapview.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.overlay.OverlayList;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.platform.comapi.map.ItemLayer;
import com.baidu.platform.comapi.map.LineLayer;
import com.baidu.platform.comapi.map.MarkerLayer;
import com.baidu.platform.comapi.map.PoiLayer;
import com.baidu.platform.comapi.map.PointLayer;
import com.baidu.platform.comapi.map.RgcLayer;
import com.baidu.platform.comapi.map.RouteLayer;
import de.greenrobot.event.EventBus;

public class ClearMapButtonBinder implements Binder {

    private ImageButton clearButton;

    private EventBus eventBus = EventBus.getDefault();

    public ClearMapButtonBinder(ViewGroup binder) {
        clearButton = (ImageButton) binder.findViewById(R.id.map_clear);
    }

    @Override
    public void onBinded() {

    }

    /**
     * GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
     */
    public void setVisible(boolean isVisible) {
        clearButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Binding(@Id(R.id.map_clear))
    private void onClick(View view) {
        ActionLogger.getInstance().send("BaseMapPG.cleanMapButton");

        // Subscribers receive the list of layers the clear applies to; this class does not touch
        // the layers itself.
        eventBus.post(new OverlayList(PoiLayer.getInstance(), MarkerLayer.getInstance(), ItemLayer.getInstance(), RouteLayer.getInstance(), LineLayer.getInstance(), PointLayer.getInstance(), RgcLayer.getInstance()));

        HistoryRecord record = TaskManagers.get().getRootRecord();
        String cls = "com.baidu.baidumaps.base.MapFramePage";
        String act = "com.baidu.baidumaps.MapsActivity";
        // A root record, tagged with the context's object id, is pushed only when none exists, and
        // always before the stack is cleared.
        if (record == null) {
            HistoryRecord histroy = new HistoryRecord(act, cls);
            histroy.taskTag = HistoryRecord.objectIdString(TaskManagers.get().getContext());
            TaskManagers.get().pushRecord(histroy);
        }

        // Clearing first and then starting the page by class name leaves the map frame page as the
        // only visible page.
        TaskManagers.get().clearStack();
        TaskManagers.get().startPage(TaskManagers.get().getContext(), cls);
    }

}
