/*
 * Starts the launcher activity, takes the Intent it fired and builds MainActivity from that same
 * Intent. It checks the hand-off, and that the main screen's ViewPager holds a weather page and a
 * community page whose fragments have both created views.
 */
package com.milelia.mienbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.milelia.mienbac.fragment.WeatherCommunicationFragment;
import com.milelia.mienbac.fragment.WeatherInfoFragment;
import com.milelia.mienbac.view.MainActivity;
import com.milelia.mienbac.view.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainWithBothPages() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity must have called finish after starting MainActivity, not just launched it.
        assertTrue(start.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Thời tiết", pager.getAdapter().getPageTitle(0));
        assertEquals("Cộng đồng", pager.getAdapter().getPageTitle(1));
        boolean info = false, community = false;
        // A fragment counts only once its view exists, so both pages must have been created during
        // setup.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            info |= f instanceof WeatherInfoFragment && f.getView() != null;
            community |= f instanceof WeatherCommunicationFragment && f.getView() != null;
        }
        assertTrue(info && community);
        // The community page's list must be reachable from the activity's own view tree.
        assertNotNull(main.findViewById(R.id.recycleWeatherComunication));
    }
}
