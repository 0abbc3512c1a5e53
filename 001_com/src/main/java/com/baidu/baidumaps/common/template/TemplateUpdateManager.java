/*
 * Runs the template update passes for the place and subway modules one after another, starting the
 * next model only when the previous one reports completion. The iterator is created once in the
 * constructor, so the sequence runs a single time per instance and stops when the iterator is
 * exhausted.
 */
package com.baidu.baidumaps.common.template;

import com.baidu.platform.comapi.filesync.ModuleType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TemplateUpdateManager implements TemplateUpdateListener {

    private static class TemplateManagerHolder {
        private static final TemplateUpdateManager INSTANCE = new TemplateUpdateManager();
    }

    static final String TAG = "TemplateUpdateManagerv2";

    private List<TemplateModel> templateModels = new LinkedList<TemplateModel>();

    private boolean initialized;

    private Iterator<TemplateModel> modelIterator;

    public static TemplateUpdateManager getInstance() {
        return TemplateManagerHolder.INSTANCE;
    }

    private TemplateUpdateManager() {
        templateModels.add(new TemplateModel(ModuleType.PLACE));
        templateModels.add(new TemplateModel(ModuleType.SUBWAY));
        modelIterator = templateModels.iterator();
    }

    public void start() {
        if (!initialized) {
            initialized = true;
            updateNextModel();
        }
    }

    @Override
    public void onTemplateUpdated(TemplateModel templateModel, ModuleType module) {
        if (templateModel != null) {
            // Detaching the listener before moving on means the finished model no longer reports
            // into the sequence.
            templateModel.setUpdateListener(null);
        }
        updateNextModel();
    }

    private void updateNextModel() {
        // With no models left this does nothing, which ends the sequence.
        if (modelIterator.hasNext()) {
            TemplateModel model = modelIterator.next();
            model.setUpdateListener(this);
            model.load();
        }
    }
}
