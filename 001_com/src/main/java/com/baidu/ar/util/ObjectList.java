/*
 * Wraps an ArrayList and copies its count into the public size field after every add or remove, so
 * size stays right only while changes go through addNode and removeNode.
 */
package com.baidu.ar.util;

import java.util.ArrayList;

/**
 * A growable list whose element count is the public field size.
 */
public class ObjectList<T> {
    private final ArrayList<T> items = new ArrayList<T>();
    public int size;

    public T get(int index) {
        return items.get(index);
    }

    public boolean addNode(T x) {
        items.add(x);
        size = items.size();
        return true;
    }

    public boolean removeNode(T x) {
        boolean removed = items.remove(x);
        size = items.size();
        return removed;
    }

    public int indexOf(T x) {
        return items.indexOf(x);
    }
}
