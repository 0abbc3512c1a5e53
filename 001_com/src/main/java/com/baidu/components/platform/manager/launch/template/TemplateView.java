package com.baidu.components.platform.manager.launch.template;

import android.view.View;

import org.json.JSONObject;

public interface TemplateView {

    /**
     * The two places a host can put a template's view; getPosition tells the host which one
     * applies.
     */
    public enum Position {
        Footer, Header
    }

    /**
     * 获取该Template的View实例.
     *
     * @return 其对应的View实例。
     */
    public View getView();

    /**
     * 绑定到data，以填充view.
     *
     * @param data     数据.
     * @param callBack 用于传递的callback
     */
    public void bind(JSONObject data, String callBack);

    /**
     * 该template的位置.
     *
     * @return the position
     */
    public Position getPosition();

    /**
     * 该template是否可见.
     *
     * @return true if visible.
     */
    public boolean isVisible();

}
