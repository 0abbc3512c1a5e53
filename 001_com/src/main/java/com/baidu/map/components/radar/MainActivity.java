/*
 * Builds a screen in code with a status line above a list. RadarManager is asked to locate the
 * device and fetch nearby category counts, and the result fills the list. Its callbacks are moved
 * onto the UI thread before any view is touched. The items list mirrors the adapter row by row, so
 * a tapped position finds its category model. A tap sends a hot-category event and launches a
 * search for that category name.
 */
package com.baidu.map.components.radar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.radar.RadarManager;
import com.baidu.components.radar.model.CatalogItemModel;

import java.util.ArrayList;

/**
 * The radar screen: locates, then lists how many places of each category are near; a tap
 * searches that category around the fix. Extra "from" tells who opened it ("map").
 */
public class MainActivity extends Activity {
    private RadarManager radarManager;
    private TextView statusView;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter rows, so onItemClick can index it by the tapped
     * position.
     */
    private final ArrayList<CatalogItemModel> items = new ArrayList<CatalogItemModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.component_radar_name);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        statusView.setPadding(24, 24, 24, 24);
        statusView.setText(R.string.component_radar_locating);
        root.addView(statusView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid because showItems always refills items and the adapter
                // from the same results.
                String name = items.get(position).name;
                // The event is sent before the search is launched, with the same category name.
                radarManager.sendHotCategoryEvent(name);
                radarManager.launchSearch(name, 0);
            }
        });
        root.addView(listView);
        setContentView(root);

        // The list listener uses radarManager only on taps, which cannot come before onCreate has
        // assigned it here.
        radarManager = new RadarManager(this);
        radarManager.sendInitEvent();
        // Success replaces the list contents; on error the status line shows the network failure
        // tip and the list keeps what it showed before.
        radarManager.startLocation(new RadarManager.ResultCallback<ArrayList<CatalogItemModel>>() {
            @Override
            public void onSuccess(final ArrayList<CatalogItemModel> results) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showItems(results);
                    }
                });
            }

            @Override
            public void onError(RadarManager.RadarError err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusView.setText(R.string.component_radar_tips_net_fail);
                    }
                });
            }
        });
    }

    private void showItems(ArrayList<CatalogItemModel> results) {
        // The status line changes from the locating text to the manager's cityName.
        statusView.setText(radarManager.cityName);
        items.clear();
        items.addAll(results);
        adapter.clear();
        for (CatalogItemModel item : results) {
            // Each row is formatted from the component_radar_item string with the category name
            // and its total.
            adapter.add(getString(R.string.component_radar_item, item.name, item.total));
        }
    }
}
