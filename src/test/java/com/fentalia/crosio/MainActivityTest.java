/*
 * Robolectric tests of MainActivity's launch and navigation. One test resolves the package's
 * launcher intent, checks that it builds MainActivity with Ongoing and Completed action bar tabs,
 * and checks that the tabs and the view pager follow each other in both directions. The other test
 * checks that the new event menu item and a click on the empty ongoing list each start
 * NewEventActivity for a result.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherStartsMainActivityWithTwoTabsInStepWithThePager() throws Exception {
        // The launcher is resolved from the package manager instead of naming MainActivity, so the
        // manifest's launcher entry is what gets tested. The cast below fails if that entry names
        // another activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.fentalia.crosio");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Ongoing", actionBar.getTabAt(0).getText());
        assertEquals("Completed", actionBar.getTabAt(1).getText());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Selecting a tab must move the pager, and moving the pager must select the tab, so both
        // directions are checked.
        actionBar.selectTab(actionBar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void newEventItemAndEmptyOngoingListOpenTheForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_new_event));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewEventActivity.class.getName(), started.intent.getComponent().getClassName());
        // The form is started for a result with request code 1.
        assertEquals(1, started.requestCode);

        // Page 0's empty view, shown while there is no ongoing event, is a second way into the
        // form.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
                .getView().findViewById(android.R.id.empty).performClick();
        assertEquals(NewEventActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
