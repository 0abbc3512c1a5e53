/*
 * Shows a four-page swipeable guide and then hands off to MapsActivity. The skip button, the back
 * key and the start button on the last page all call finishGuide. finishGuide starts MapsActivity
 * with FROM_LAUNCHER_KEY set to false, stores the installed version code in AppPrefs and finishes
 * this activity.
 */
package com.baidu.baidumaps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.prefs.AppPrefs;

public class GuideScreen extends Activity {

  private ViewPager viewPager = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.guide_view_page);
    findViewById(R.id.guide_button_ok).setOnClickListener(skipClickListener);
    viewPager = (ViewPager) findViewById(R.id.guide_view_page);

    GuidePagerAdapter adapter = new GuidePagerAdapter();
    viewPager.setAdapter(adapter);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishGuide();
      // Back never reaches super here. finishGuide finishes the activity itself, and false reports
      // the key as not consumed.
      return false;
    }

    return super.onKeyDown(keyCode, event);
  }

  class GuidePagerAdapter extends PagerAdapter {

    private static final int PAGE_COUNT = 4;
    /**
     * Cache indexed by position: each page is inflated at most once, and the same view is added
     * again whenever the pager asks for it.
     */
    private View[] pageViews = new View[PAGE_COUNT];

    @Override
    public int getItemPosition(Object object) {
      return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = null;
      // A negative position returns null without adding anything to the container.
      if (position < 0 || position > PAGE_COUNT) {
        return view;
      }

      if (pageViews[position] == null) {
        LayoutInflater inflater = LayoutInflater
                .from(getApplicationContext());
        switch (position) {
          case 0:
            pageViews[position] = inflater.inflate(
                    R.layout.guide_view_page1, null);
            break;
          case 1:
            pageViews[position] = inflater.inflate(
                    R.layout.guide_view_page2, null);
            break;
          case 2:
            pageViews[position] = inflater.inflate(
                    R.layout.guide_view_page3, null);
            break;
          // Only the last page wires start_map, so that page alone has a working start button.
          case 3:
            pageViews[position] = inflater.inflate(
                    R.layout.guide_view_page4, null);
            pageViews[position]
                    .findViewById(R.id.start_map)
                    .setOnClickListener(startMapClickListener);
            break;
          default:
            // do-nothing
            break;
        }
      }
      // The cached view is added on each call and destroyItem removes it, so it stays in at most
      // one container as long as the pager pairs these calls.
      container.addView(pageViews[position]);
      view = pageViews[position];
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the view only when object is the cached view for this position.
      if (object != null && object.equals(pageViews[position])) {
        container.removeView((View) object);
      }
    }

    @Override
    public int getCount() {
      return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
      // instantiateItem returns the page view itself as its key, so a view matches only its own
      // key.
      return obj != null && obj.equals(view);
    }

  }

  View.OnClickListener skipClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      finishGuide();
    }
  };

  View.OnClickListener startMapClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finishGuide();
    }
  };

  private void finishGuide() {
    final Intent intent = new Intent(this, MapsActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.putExtra(BaiduMapApplication.FROM_LAUNCHER_KEY, false);
    startActivity(intent);

    // Any exception from the package lookup or the save is swallowed, so the guide still finishes,
    // only without the stored version code.
    PackageManager manager = BaiduMapApplication.getInstance()
            .getApplicationContext()
            .getPackageManager();
    PackageInfo info = null;
    try {
      info = manager.getPackageInfo(BaiduMapApplication.getInstance()
              .getApplicationContext()
              .getPackageName(), 0);
      AppPrefs appPrefs = AppPrefs.getInstance();
      appPrefs.setAppVersionCode(info.versionCode);
    } catch (Exception e) {

    }

    // Finishing after startActivity takes this activity off the back stack, so going back from
    // MapsActivity does not return to the guide.
    finish();
  }

}
