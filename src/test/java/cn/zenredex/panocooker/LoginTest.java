/*
 * Logs in through the login screen's fields and button against the running server and checks both
 * outcomes. A correct password finishes the login screen, stores a SESSION cookie and reaches the
 * home screen, whose loaded shop lights the unread dot and whose grid entry 1 opens the shop
 * manager. A wrong password leaves the screen open with the server's message and no cookie.
 */
package cn.zenredex.panocooker;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenredex.panocooker.activity.Login_Activity;
import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.activity.ShopManagerActivity;
import cn.zenredex.panocooker.application.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void anAccountLogsInAndTheHomeShowsItsShop() {
        Login_Activity login = typedLogin("13800000003", "123456");
        // The login result arrives asynchronously, so the test waits until an activity start is
        // queued before checking that the screen is finishing.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        assertTrue(cookie().startsWith("SESSION="));
        MainActivity main = follow(login, MainActivity.class);
        // the unread messages light the red dot once the shop is loaded
        waitFor(() -> shown(main.findViewById(R.id.icon_reddot)));
        assertEquals("山海餐厅", MyApplication.getShop().getName());
        clickItem((GridView) main.findViewById(R.id.gridView), 1);
        started(main, ShopManagerActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        Login_Activity login = typedLogin("13800000003", "654321");
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        // Nothing started and an empty cookie show that the failed login left no session behind.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", cookie());
    }

    /**
     * Fills in the user and password fields, then taps login; callers wait for the result
     * themselves.
     */
    private Login_Activity typedLogin(String user, String password) {
        Login_Activity login = open(Login_Activity.class);
        type(login, R.id.edt_user, user);
        type(login, R.id.edt_pwd, password);
        click(login, R.id.btn_login);
        return login;
    }
}
