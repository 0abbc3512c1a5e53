package com.baidu.components;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.components.platform.manager.component.ComponentInitializer;

/** Waits for what the component platform does in the background. */
final class ComponentTests {

    private ComponentTests() {
    }

    /** Until the bundled components are installed and registered (15 s at most). */
    static void waitForComponents() {
        long deadline = System.currentTimeMillis() + 15000;
        while (!(ComponentInitializer.isInitialized() && ComponentInitializer.isAllDone())
                && System.currentTimeMillis() < deadline) {
            AppLauncher.settle();
        }
        AppLauncher.settle();
    }

    /** Until the condition holds (15 s at most), running the app's queued work meanwhile. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            AppLauncher.settle();
        }
    }
}
