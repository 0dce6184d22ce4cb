/*
 * Checks the two ways the app starts from the splash screen. On a first run the splash leads to
 * the guide, whose start button records first = true in the login_user preferences and opens the
 * login screen. With that flag set and a login already done, the splash goes straight to the home
 * screen, where each of the three tabs shows its own fragment.
 */
package cn.zenredex.panocooker;

import android.content.Context;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenredex.panocooker.activity.Login_Activity;
import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.activity.SpashActivity;
import cn.zenredex.panocooker.activity.WelcomeActivity;
import cn.zenredex.panocooker.fragment.FirstFragment;
import cn.zenredex.panocooker.fragment.SecondFragment;
import cn.zenredex.panocooker.fragment.ThridFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void firstRunShowsTheGuideThenTheLoginScreen() {
        WelcomeActivity welcome = follow(open(SpashActivity.class), WelcomeActivity.class);
        click(welcome, R.id.btn_start);
        // The flag must already be stored when the start button is tapped, before the login screen
        // is followed.
        assertTrue(welcome.getSharedPreferences("login_user", Context.MODE_PRIVATE).getBoolean("first", false));
        follow(welcome, Login_Activity.class);
    }

    @Test
    public void aLoggedInStartOpensTheHomeWithItsThreeTabs() {
        login("13800000003", "123456");
        // commit() writes the flag synchronously, so the splash screen opened next sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_user", Context.MODE_PRIVATE).edit().putBoolean("first", true).commit();
        SpashActivity splash = open(SpashActivity.class);
        // The splash starts its next screen asynchronously, so the test waits for the queued
        // start.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = follow(splash, MainActivity.class);
        assertTrue(shownTab(main) instanceof FirstFragment);
        click(main, R.id.tab_second);
        assertTrue(shownTab(main) instanceof SecondFragment);
        click(main, R.id.tab_third);
        assertTrue(shownTab(main) instanceof ThridFragment);
    }

    /**
     * Returns the single visible fragment among those the manager holds, or null if none is
     * visible. It fails if two are visible at once.
     */
    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertTrue("two tabs shown", shown == null);
                shown = fragment;
            }
        }
        return shown;
    }
}
