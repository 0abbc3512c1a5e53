/*
 * Checks the page framework on the launched app: starting a page shows it and adds a history
 * record, back returns to the map page marked as reached by going back, and a recreated activity
 * keeps the history from its saved state while showing the map page. Each test launches the app
 * through AppLauncher. Teardown ends the process so that static state does not carry over into the
 * next test.
 */
package com.baidu.baidumaps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.tools.page.ToolsPage;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The page framework's rules, on the started app: navigate, back, history, restore. */
@RunWith(RobolectricTestRunner.class)
public class PageFrameworkTest {

    private MapsActivity activity;
    private TaskManager tasks;

    @Before
    public void startApp() {
        // The launch follows the first-run screens until the app rests; the cast throws if it ends
        // on any activity other than MapsActivity.
        activity = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        tasks = TaskManagers.get();
    }

    private Fragment shownPage() {
        // The page on screen is whichever fragment sits in the page container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    @Test
    public void navigatingShowsThePageAndRecordsItInTheHistory() {
        // The count is taken after launch, so the test does not depend on how many records the
        // launch itself leaves.
        int before = tasks.getHistory().size();

        tasks.startPage(activity, ToolsPage.class.getName());
        // Lets queued main-thread work and background tasks finish before asserting.
        AppLauncher.settle();

        assertEquals(ToolsPage.class.getName(), AppLauncher.topPage());
        assertEquals(before + 1, tasks.getHistory().size());
        assertTrue(shownPage() instanceof ToolsPage);
        // A page reached by going forward must not carry the back flag.
        assertFalse(((BasePage) shownPage()).isNavigateBack());
    }

    @Test
    public void backShowsThePreviousPageAsReachedByGoingBack() {
        int before = tasks.getHistory().size();
        tasks.startPage(activity, ToolsPage.class.getName());
        AppLauncher.settle();

        activity.onBackPressed();
        AppLauncher.settle();

        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        // Back pops exactly the record that the navigation added.
        assertEquals(before, tasks.getHistory().size());
        assertTrue(shownPage() instanceof MapFramePage);
        assertTrue(((BasePage) shownPage()).isNavigateBack());
    }

    @Test
    public void restoredActivityKeepsTheHistoryAndShowsTheMapPage() {
        tasks.startPage(activity, ToolsPage.class.getName());
        AppLauncher.settle();
        Bundle state = new Bundle();
        // Saves the state first, then takes the activity through the same teardown Android uses
        // when it destroys it.
        AppLauncher.controller.saveInstanceState(state).pause().stop().destroy();
        // With the history cleared, the tools record can only come back from the saved bundle.
        tasks.resetHistory();

        ActivityController<MapsActivity> restored = Robolectric.buildActivity(MapsActivity.class,
                activity.getIntent()).setup(state);
        // Points the launcher's controller at the new activity so that endProcess destroys this
        // one and not the already destroyed one.
        AppLauncher.controller = restored;
        AppLauncher.settle();

        boolean toolsKept = false;
        // The whole history is scanned because the tools page is kept but no longer on top.
        for (HistoryRecord record : tasks.getHistory()) {
            toolsKept |= ToolsPage.class.getName().equals(record.pageName);
        }
        assertTrue(toolsKept);
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertTrue(restored.get().getSupportFragmentManager()
                .findFragmentById(R.id.page_container) instanceof MapFramePage);
    }
}
