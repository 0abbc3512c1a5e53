/*
 * Turns a JSON message that names a template into a live template view. dispatch parses templateId
 * and param, asks TemplateFactory for a new instance, links it to the host, binds the param data
 * and callback name, and then hands it to the host. Empty text, malformed JSON and unregistered
 * ids all end without adding anything.
 */
package com.baidu.components.platform.manager.launch.template;

import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.launch.template.view.BaseTemplate;
import com.baidu.mapframework.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDispatcher implements ComponentConstants {
    private TemplateHost container;

    public TemplateDispatcher(TemplateHost container) {
        this.container = container;
    }


    public void dispatch(String data, String tmplCallBack) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);

                String id = JsonUtils.getString(json, "templateId");
                // optJSONObject yields null when param is missing or is not an object, so each
                // template's bind must accept null data.
                JSONObject param = json.optJSONObject("param");

                BaseTemplate tmpl = TemplateFactory.create(id);
                if (tmpl != null) {
                    tmpl.setContainer(container);

                    tmpl.bind(param, tmplCallBack);

                    container.addTemplate(tmpl);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
