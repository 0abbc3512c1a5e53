package com.baidu.components.street.widget;

/** Told which floor of the indoor floor list was picked. */
public interface FloorSelectListener {
    void onFloorSelected(Integer index);
}
