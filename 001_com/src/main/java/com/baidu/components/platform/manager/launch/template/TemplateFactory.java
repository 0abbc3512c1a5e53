/*
 * Maps string template ids to template classes and builds a new instance on each request by
 * reflection. A static block fills the registry once, when the class loads. create checks the id,
 * then instantiate calls the class's no-argument constructor, so each call also runs that
 * template's view creation. Failures come back as a null result, never as an exception.
 */
package com.baidu.components.platform.manager.launch.template;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.launch.template.view.BaseTemplate;
import com.baidu.components.platform.manager.launch.template.view.FooterTemplate;
import com.baidu.components.platform.manager.launch.template.view.HeaderTemplate;
import com.baidu.components.platform.manager.launch.template.view.PoiHeaderTemplate;
import com.baidu.components.platform.manager.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class TemplateFactory implements ComponentConstants {
    private static final boolean DEBUG = false;
    private static Map<String, Class<? extends BaseTemplate>> templateClasses;
    private static Map<String, BaseTemplate> instanceCache;

    static {
        // The maps must exist before registerTemplates puts entries into them, so this order
        // matters.
        initMaps();
        registerTemplates();
    }

    public static BaseTemplate create(String id) {
        BaseTemplate result = null;
        // A null or unregistered id, such as "4", fails containsKey, logs a warning and yields
        // null.
        if (!templateClasses.containsKey(id)) {
            Logger.logWarning("no template for id: " + id);
        } else {
            result = instantiate(id);
        }
        return result;
    }

    private static void initMaps() {
        templateClasses = new HashMap<String, Class<? extends BaseTemplate>>();
        instanceCache = new HashMap<String, BaseTemplate>();
    }

    private static void registerTemplates() {
        templateClasses.put("1", HeaderTemplate.class);
        templateClasses.put("2", PoiHeaderTemplate.class);
        templateClasses.put("3", FooterTemplate.class);
    }

    private static BaseTemplate instantiate(String id) {
        try {
            Class<? extends BaseTemplate> clazz = templateClasses.get(id);
            // newInstance needs an accessible no-argument constructor; otherwise the exception
            // below is printed and null is returned.
            BaseTemplate bean = clazz.newInstance();
            return bean;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
