package com.baidu.mapframework.util.acd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A view id inside @Binding.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    int value();
}
