/*
 * Inflates the bubbleview layout as this fragment's view and keeps a reference to it; it has no
 * other behavior.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.BaiduMap.fute.R;

public class ShareStateFragment extends Fragment {

    private View contentView = null;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        contentView = inflater.inflate(R.layout.bubbleview, container, false);
        return contentView;
    }
}
