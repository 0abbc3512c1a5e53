package com.baidu.resources;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
