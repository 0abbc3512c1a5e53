package com.baidu.baidumaps.common.mapview;

import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.util.acd.StatefulList;

/**
 * The map page's data loaders: the city at the map centre and the promotion list.
 */
class MapPageStateful implements Stateful {
    private StatefulList loaders = new StatefulList().add(new CityInfoLoader()).add(new PromoteLoader());

    @Override
    public void onStateCreate() {
        loaders.create();
    }

    @Override
    public void onStateDestroy() {
        loaders.destroy();
    }
}
