/*
 * Holds a fixed alias table that maps the type name "cf_taxi" to "taxi", and a private list of
 * jump type names that contains only "jumpto".
 */
package com.baidu.baidumaps.common.jump;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 跳转的配置
 *
 */
public class JumpConfig
{
    // 类型别名
    public Map<String, String> typeAliases;

    private ArrayList<String> jumpTypes;

    public final static String JUMP_TO = "jumpto";

    public JumpConfig()
    {
        typeAliases = new HashMap<String, String>();

        typeAliases.put("cf_taxi", "taxi");

        jumpTypes = new ArrayList<String>();
        jumpTypes.add(JUMP_TO);
    }

    /**
     * 判断是否是可以跳转的类型
     */
    public boolean isJumpType(String name)
    {
        // Null or empty names are rejected before the lookup, so only an exact match with "jumpto"
        // returns true.
        return !TextUtils.isEmpty(name) && jumpTypes.contains(name);
    }
}
