/*
 * Lazily created single RgcLayer, built with value 18, whose index and type are exported in a
 * Bundle under rgcIndex and rgcType.
 */
package com.baidu.platform.comapi.map;

import android.os.Bundle;

public class RgcLayer extends LayerBase {
	
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_SIMPLE = 1;
	public static final int TYPE_DETAIL = 2;
	public static final int TYPE_VOICE = 3;
	
	static RgcLayer instance = null;

	int index = 0;
	/**
	 * Starts as TYPE_DEFAULT; setType stores any int without checking it against the four
	 * constants.
	 */
	int type = TYPE_DEFAULT;
	
	public RgcLayer(int value){
		super(value);
	}
	
	public static LayerBase getInstance(){
		if(null == instance){
		    instance = new RgcLayer(18);
		}
		return instance;
	}
	
	public void setIndex(int i){
		index = i;
	}
	
	public void setType(int t){
		type = t;
	}

    @Override
    public Bundle toBundle() {
        Bundle param = new Bundle();
        param.putInt("rgcIndex", index);
        param.putInt("rgcType", type);
        return param;
    }
    
}
