/*
 * Callbacks for primary, secondary and tertiary clicks, each receiving the clicked view.
 */
package com.baidu.mapframework.common.mapview;

import android.view.View;

public interface LayerViewCallback {

    void onPrimaryClick(View targetView);
    
    void onSecondaryClick(View secondaryView);

    void onTertiaryClick(View tertiaryView);
}
