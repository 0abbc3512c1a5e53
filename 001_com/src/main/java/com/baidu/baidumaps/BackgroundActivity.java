/*
 * Declares a BaseTask subtype that adds no members, so all its behavior comes from BaseTask.
 */
package com.baidu.baidumaps;

import com.baidu.mapframework.app.fpstack.BaseTask;

public class BackgroundActivity extends BaseTask {
}
