/*
 * Maps the command name in an open-API URL to a SchemeAction class and builds an instance from the
 * URL. The name is the URL path without its leading slash, looked up in a fixed table filled once
 * in a static block. The chosen class needs a public constructor taking the URL string. An unknown
 * name or any failure in lookup or construction yields a MapFrameAction built from the same URL,
 * so createCommand returns an action in every case where it returns.
 */
package com.baidu.baidumaps.urihandler.openapi;

import com.baidu.baidumaps.scheme.action.MapBoundAction;
import com.baidu.baidumaps.scheme.action.MapFrameAction;
import com.baidu.baidumaps.scheme.action.MapUrlAction;
import com.baidu.baidumaps.scheme.action.NearbyAction;
import com.baidu.baidumaps.scheme.action.StreetScapeAction;
import com.baidu.baidumaps.scheme.action.PoiAidAction;
import com.baidu.baidumaps.scheme.action.PoiDetailAction;
import com.baidu.baidumaps.scheme.action.PoiRegionSearchAction;
import com.baidu.baidumaps.scheme.action.PoiSearchAction;
import com.baidu.baidumaps.scheme.action.PoiUidAction;
import com.baidu.baidumaps.scheme.action.PromoteAction;
import com.baidu.baidumaps.scheme.action.RouteSearchAction;
import com.baidu.baidumaps.scheme.action.SchemeAction;
import com.baidu.baidumaps.scheme.action.WebShellAction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class OpenApiCommandFactory {
    /**
     * Keys are whole paths after the slash, so multi-segment names such as "place/search" must
     * match exactly, including letter case.
     */
    private static HashMap<String, Class<? extends SchemeAction>> commandMap = new HashMap<>();

    static {
        commandMap.put("show", MapBoundAction.class);
        commandMap.put("marker", PoiDetailAction.class);
        commandMap.put("line", PoiSearchAction.class);
        commandMap.put("direction", RouteSearchAction.class);
        commandMap.put("place/search", PoiRegionSearchAction.class);
        commandMap.put("place/detail", PoiUidAction.class);
        commandMap.put("place/nearby", NearbyAction.class);
        commandMap.put("locshare/invite", PoiAidAction.class);
        commandMap.put("streetscape", StreetScapeAction.class);
        commandMap.put("cost_share", PromoteAction.class);
        commandMap.put("happiness_share", WebShellAction.class);
        commandMap.put("component", MapUrlAction.class);
    }

    public static SchemeAction createCommand(String url) {
        try {
            // The URL passed here is the one the action keeps; OpenApiHandler passes the decoded
            // form.
            return instantiateCommand(url);
        } catch (Exception ignore) {
            // Unknown or failing commands fall back to the plain map frame
            return new MapFrameAction(url);
        }
    }

    private static SchemeAction instantiateCommand(String url) throws InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        String commandName = UrlParamUtils.getCommandName(url);
        // An unknown name is signalled with InstantiationException so that it takes the same
        // fallback as reflective failures.
        if (!commandMap.containsKey(commandName)) {
            throw new InstantiationException();
        }
        Class<? extends SchemeAction> commandClass = commandMap.get(commandName);
        // Example: a URL whose path is "/place/nearby" builds NearbyAction with the URL as its
        // only constructor argument.
        Constructor<? extends SchemeAction> c = commandClass.getConstructor(new Class[] { String.class });
        return c.newInstance(url);
    }
}
