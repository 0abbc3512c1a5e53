/*
 * Contract that a template container fulfils: it accepts finished templates, routes named messages
 * with JSON data and a callback, and exposes its component configuration.
 */
package com.baidu.components.platform.manager.launch.template;

import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.message.callback.CallbackManager;

import org.json.JSONObject;

public interface TemplateHost {
    public void addTemplate(TemplateView tv);

    public void dispatch(String messageName, JSONObject data, CallbackManager.Callback callback);

    public ComponentConfig getJsBridge();
}
