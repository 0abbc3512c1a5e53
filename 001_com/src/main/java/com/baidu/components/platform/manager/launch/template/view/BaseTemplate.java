/*
 * Base for template views. Building an instance creates its view through createView and then
 * passes that view to onViewCreated. setContainer later attaches the host, which getWebContainer
 * narrows to a WebComContainer.
 */
package com.baidu.components.platform.manager.launch.template.view;

import android.view.LayoutInflater;
import android.view.View;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.launch.WebComContainer;
import com.baidu.components.platform.manager.launch.template.TemplateHost;
import com.baidu.components.platform.manager.launch.template.TemplateView;

public abstract class BaseTemplate implements ComponentConstants, TemplateView {

    protected TemplateHost container;
    /**
     * Runs during superclass construction, before any subclass field initializer, so a subclass
     * field given an initializer would be reset after createView stored into it.
     */
    protected View rootView = createView();

    /**
     * 默认构造方法
     */
    public BaseTemplate() {
        onViewCreated(rootView);
    }

    /**
     * 创建并展示View
     *
     * @return 要展示的View
     */
    protected abstract View createView();

    /**
     * 创建View以后的回调函数，可以收藏一些View的引用，也可以做一些其他的初始化动作.
     *
     * @param rootView 创建完成的view
     */
    protected abstract void onViewCreated(View rootView);

    /**
     * 获取上下文对应的LayoutInflater
     *
     * @return LayoutInflater for Component context
     */
    protected LayoutInflater getInflater() {
        return LayoutInflater.from(appContext);
    }

    public void setContainer(TemplateHost container) {
        this.container = container;
    }

    public WebComContainer getWebContainer() {
        // Returns null for any other kind of host, so callers that chain calls on the result
        // require a WebComContainer.
        return container instanceof WebComContainer ? (WebComContainer) container : null;
    }

    /**
     * 获取该Template的View实例.
     *
     * @return 其对应的View实例。
     */
    public View getView() {
        return rootView;
    }

    public boolean isVisible() {
        return true;
    }

}
