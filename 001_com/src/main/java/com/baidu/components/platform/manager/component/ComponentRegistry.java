/*
 * Builds each component's on-disk locations: the directory COMPONENT_DIR + id, containing com.zip
 * and the unpacked com directory that zipToComPath converts it to. The shared static instance
 * holds ComponentConfig objects, found by linear scans over the list on id, category, enable flag
 * or runnable flag.
 */
package com.baidu.components.platform.manager.component;

import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.mapframework.app.fpstack.PageCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of components, kept unique by id through addOrReplace. addOrReplace,
 * removeComponent and findComponent hold lock; the other methods read the list without it.
 */
public class ComponentRegistry implements ComponentConstants {

    protected static ComponentRegistry instance = new ComponentRegistry();

    private static final String COM_DIR_NAME = "com";

    public String getZipPath(String comId) {
        return COMPONENT_DIR + comId + File.separator + ZIP_FILE_NAME;
    }

    /**
     * replaceAll treats "com.zip" as a regex, so the dot matches any character, and every match in
     * the path is replaced. Example: COMPONENT_DIR + "abc/com.zip" becomes COMPONENT_DIR +
     * "abc/com".
     */
    public static String zipToComPath(String zipPath) {
        return zipPath.replaceAll(ZIP_FILE_NAME, COM_DIR_NAME);
    }

    public String getComDir(String comId) {
        return COMPONENT_DIR + comId;
    }

    private Object lock = new Object();

    private static final String ZIP_FILE_NAME = "com.zip";

    public ComponentRegistry() {
        components = new ArrayList<>();
    }

    public static ComponentRegistry getInstance() {
        return instance;
    }


    private ArrayList<ComponentConfig> components;

    /**
     * Removes the last entry with the same id, then appends the new one, so a replaced component
     * moves to the end of the list. It always returns true.
     */
    public boolean addOrReplace(ComponentConfig config) {
        synchronized (lock) {
            boolean hasSame = false;
            ComponentConfig oldComInfo = null;
            for (ComponentConfig info : components) {
                if (TextUtils.equals(info.getId(), config.getId())) {
                    hasSame = true;
                    oldComInfo = info;
                }
            }
            if (hasSame) {
                components.remove(oldComInfo);
                components.add(config);
            } else {
                components.add(config);
            }
        }
        return true;
    }

    /**
     * findComponent takes the same monitor again, which Java's reentrant locks allow. Returns
     * false when no component has the id.
     */
    public boolean removeComponent(String comId) {
        synchronized (lock) {
            ComponentConfig oldComInfo = findComponent(comId);
            return components.remove(oldComInfo);
        }
    }

    /**
     * Scans the whole list and keeps the last match. Returns null when no id matches.
     */
    public ComponentConfig findComponent(String comId) {
        synchronized (lock) {
            ComponentConfig result = null;
            for (ComponentConfig info : components) {
                if (TextUtils.equals(info.getId(), comId)) {
                    result = info;
                }
            }
            return result;
        }
    }

    /**
     * Matches categories by reference equality.
     */
    public ArrayList<ComponentConfig> findByCategory(PageCategory category) {
        ArrayList<ComponentConfig> result = new ArrayList<>();
        for (ComponentConfig info : components) {
            if (info.getCategory() == category) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Returns the live list itself, so callers' changes to it bypass the lock.
     */
    public ArrayList<ComponentConfig> getAll() {
        return components;
    }

    public ArrayList<ComponentConfig> getEnabled() {
        return filterByEnable(true);
    }

    public ArrayList<ComponentConfig> getDisabled() {
        return filterByEnable(false);
    }

    private ArrayList<ComponentConfig> filterByEnable(boolean enable) {
        ArrayList<ComponentConfig> list = new ArrayList<>();
        for (ComponentConfig info : components) {
            if (enable) {
                if (info.isEnable()) {
                    list.add(info);
                }
            } else {
                if (!info.isEnable()) {
                    list.add(info);
                }
            }


        }
        return list;
    }

    /**
     * Builds a new list holding the components whose isRunnable() is true.
     */
    public List<ComponentConfig> getRunnable() {
        List<ComponentConfig> result = new ArrayList<>();
        for (ComponentConfig info : components) {
            if (info.isRunnable()) {
                result.add(info);
            }
        }
        return result;
    }

}
