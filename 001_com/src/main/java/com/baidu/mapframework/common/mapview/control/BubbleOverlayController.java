/*
 * Shows or hides a single map bubble popup in response to overlay item events on the default
 * EventBus. The bubble's view is added to the map view's parent on the first event and removed
 * when the state is destroyed; the attached flag tracks which of these happened last. Selectable
 * events fill the bubble from the item and show it, either at once or through a delayed show.
 * Clickable events hide it and ask the map to re-render. The getters report what the bubble
 * currently holds.
 */
package com.baidu.mapframework.common.mapview.control;

import android.view.ViewGroup;

import com.baidu.mapframework.common.mapview.BubbleView;
import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.BaseOverlayItem;
import com.baidu.mapframework.common.overlay.item.Clickable;
import com.baidu.mapframework.common.overlay.item.PoiBubbleInfo;
import com.baidu.mapframework.common.overlay.item.Selectable;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.geo.GeoPoint;
import de.greenrobot.event.EventBus;

public class BubbleOverlayController implements Stateful {

  private BubbleView bubbleView;
  private EventBus eventBus;
  /**
   * Set once the bubble view has been added to the map view's parent, and cleared in
   * onStateDestroy so that the next event adds it again.
   */
  private boolean attached;

  public BubbleOverlayController() {
    eventBus = EventBus.getDefault();
    bubbleView = new BubbleView();
  }

  /**
   * The attached guard keeps repeated events from adding the same view twice; Android's addView
   * throws if the view already has a parent.
   */
  private void attachBubble() {
    if (!attached) {
      ViewGroup parent = (ViewGroup) MapViewManager.getInstance().getMapView().getParent();
      parent.addView(bubbleView.getView(), bubbleView.getLayoutParams());
      attached = true;
    }
  }

  @Override
  public void onStateCreate() {
    eventBus.register(this);
  }

  @Override
  public void onStateDestroy() {
    eventBus.unregister(this);
    if (bubbleView.isPopupShown()) {
      bubbleView.hide();
    }
    // Removes the view from whatever parent now holds it. Clearing attached afterwards lets
    // attachBubble add it back on a later event.
    if (bubbleView.getView().getParent() != null) {
       ((ViewGroup) bubbleView.getView().getParent()).removeView(bubbleView.getView());
    }
    attached = false;
  }

  private void onEventMainThread(BaseOverlayItem event) {
    attachBubble();
    if (event instanceof Selectable) {
      PoiBubbleInfo bubbleInfo = (PoiBubbleInfo) event;
      bubbleView.setButtonsVisible(bubbleInfo.isShowButton());
      // postDelayed takes milliseconds, so the display time is in milliseconds and the bubble
      // receives whole seconds (2500 becomes 2). After the full span, the map is asked to
      // re-render.
      if (bubbleInfo.getDisplayTime() > 0) {
        bubbleView.showWithDelay(bubbleInfo.getGeoPoint(), bubbleInfo.getTitle(), bubbleInfo.getDesc(),
            bubbleInfo.getOffset(), true, null, bubbleInfo.getType(), (int) (bubbleInfo.getDisplayTime() / 1000));
        bubbleView.getView().postDelayed(new Runnable() {
          @Override
          public void run() {
            MapViewManager.getInstance().getMapView().requestRender();
          }
        }, bubbleInfo.getDisplayTime());
        // Returning here skips the immediate show below, so the bubble is shown only once, through
        // the delayed path.
        return;
      }
      bubbleView.show(bubbleInfo.getGeoPoint(), bubbleInfo.getTitle(), bubbleInfo.getDesc(),
          bubbleInfo.getOffset(), true, null, bubbleInfo.getType());
    } else if (event instanceof Clickable) {
      // hide is called only while the popup is shown, but the render request runs in either case.
      if (bubbleView.isPopupShown()) {
        bubbleView.hide();
      }
      MapViewManager.getInstance().getMapView().requestRender();
    }
  }

  public GeoPoint getPoint() {
    return bubbleView.getGeoPoint();
  }

  public MapMode getBubbleType() {
    return bubbleView.getBubbleType();
  }

  public String getTitle() {
    return bubbleView.getTitle();
  }

  public boolean isShown() {
    return bubbleView.isPopupShown();
  }
}
