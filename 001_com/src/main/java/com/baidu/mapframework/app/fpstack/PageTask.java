package com.baidu.mapframework.app.fpstack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为Page指定所属的Task。 用于注册Page到Task。
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageTask {
    /**
     * @return 绑定到的Task的完整类名
     */
    String taskName();
}
