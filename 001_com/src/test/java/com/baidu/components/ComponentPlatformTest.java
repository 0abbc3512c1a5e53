package com.baidu.components;

import android.content.Intent;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.component.ComponentInitializer;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.mapframework.app.fpstack.PageCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComponentPlatformTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    @Test
    public void bundledComponentsAreInstalledAndRegisteredAtStart() {
        AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();

        ComponentConfig simple = ComponentRegistry.getInstance().findComponent("simple");
        ComponentConfig taxi = ComponentRegistry.getInstance().findComponent("taxi");
        assertEquals(PageCategory.SIMPLE, simple.getCategory());
        assertEquals("com.baidu.test.ford.FordComMgr", simple.getComMgrClassName());
        assertEquals(PageCategory.TAXI, taxi.getCategory());
        assertTrue(taxi.isWebView());
        assertTrue(new java.io.File(taxi.getComDirPath() + "config.txt").isFile());
    }
}
