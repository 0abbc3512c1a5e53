/*
 * Called on the main thread when a TemplateModel finishes its update pass.
 */
package com.baidu.baidumaps.common.template;

import com.baidu.platform.comapi.filesync.ModuleType;

interface TemplateUpdateListener {
    void onTemplateUpdated(TemplateModel templateModel, ModuleType module);
}
