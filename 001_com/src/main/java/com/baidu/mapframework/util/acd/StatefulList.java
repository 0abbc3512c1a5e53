/*
 * Holds Statefuls and runs onStateCreate or onStateDestroy on each in turn; add returns the list
 * for chaining, and an item added twice is called twice.
 */
package com.baidu.mapframework.util.acd;

import java.util.ArrayList;
import java.util.List;

/**
 * Statefuls created and destroyed together, in the order they were added.
 */
public class StatefulList {
    private final List<Stateful> items = new ArrayList<Stateful>();

    public StatefulList add(Stateful stateful) {
        items.add(stateful);
        return this;
    }

    public void remove(Stateful stateful) {
        items.remove(stateful);
    }

    public void create() {
        // Looping over a copy lets a callback add or remove items without a
        // ConcurrentModificationException; such changes apply from the next call.
        for (Stateful stateful : new ArrayList<Stateful>(items)) {
            stateful.onStateCreate();
        }
    }

    public void destroy() {
        for (Stateful stateful : new ArrayList<Stateful>(items)) {
            stateful.onStateDestroy();
        }
    }
}
