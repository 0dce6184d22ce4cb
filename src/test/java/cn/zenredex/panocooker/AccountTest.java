/*
 * Robolectric tests that drive the account screens as a user would, against the local HTTP server
 * that AppTestSupport starts for each test. They cover registering, SMS login, password reset and
 * change, logout, and the experience-shop preview with sharing. Each step types into fields and
 * clicks, then waits on the main looper for a toast or a started activity. It then follows the
 * started intent into the next screen. Verification codes are read from what the server prints,
 * and passwords are checked by trying them on a fresh login screen.
 */
package cn.zenredex.panocooker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.zenredex.panocooker.activity.CheckCodeActivity;
import cn.zenredex.panocooker.activity.Dynamic;
import cn.zenredex.panocooker.activity.Login_Activity;
import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.activity.NewPwdActivity;
import cn.zenredex.panocooker.activity.NewPwdCPActivity;
import cn.zenredex.panocooker.activity.NumberActivity;
import cn.zenredex.panocooker.activity.RegisterActivity;
import cn.zenredex.panocooker.activity.SceneExperienceActivity;
import cn.zenredex.panocooker.activity.Scene_preview_Activity;
import cn.zenredex.panocooker.activity.SpashActivity;
import cn.zenredex.panocooker.activity.UpDatePwdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /**
     * An account the server holds with the password 123456, as the login calls below use it.
     */
    private static final String SHOP = "13800000003";
    /**
     * Set by accountScreen so that the logout test can check that the home screen closes too.
     */
    private MainActivity home;

    @Test
    public void registerChecksItsFieldsThenMakesAnAccountThatLogsIn() throws Exception {
        Login_Activity login = open(Login_Activity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        click(reg, R.id.btn_code);
        waitForToast("请输入手机号");
        type(reg, R.id.edt_phone, "12345678901");
        click(reg, R.id.btn_code);
        waitForToast("请输入合法手机号");
        type(reg, R.id.edt_phone, "13800000099");
        click(reg, R.id.btn_code);
        // Once the request is sent, the code button shows a countdown in seconds. Waiting on that
        // text makes sure the request went out before code() looks for the printed code.
        waitFor(() -> ((Button) reg.findViewById(R.id.btn_code)).getText().toString().matches("\\d+s"));
        String code = code("13800000099");
        type(reg, R.id.edt_code, code);
        type(reg, R.id.edt_pwd, "abc123");
        type(reg, R.id.edt_pwd2, "abc124");
        click(reg, R.id.btn_register);
        waitForToast("两次输入的密码不相同");
        type(reg, R.id.edt_pwd2, "abc123");
        // wrong() always gives a code different from the real one, so this rejection does not
        // depend on which code was issued.
        type(reg, R.id.edt_code, wrong(code));
        click(reg, R.id.btn_register);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        // Checked before the successful attempt, to show that the rejected registration created no
        // account.
        assertFalse(logsIn("13800000099", "abc123"));
        type(reg, R.id.edt_code, code);
        click(reg, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        assertTrue(logsIn("13800000099", "abc123"));

        // A second screen built from the same intent is filled in before the server stops, so only
        // the register call meets a dead connection. Afterwards no app thread may still be
        // looping.
        RegisterActivity offline = open(RegisterActivity.class, reg.getIntent());
        type(offline, R.id.edt_phone, "13800000098");
        type(offline, R.id.edt_code, code);
        type(offline, R.id.edt_pwd, "abc123");
        type(offline, R.id.edt_pwd2, "abc123");
        server.stop();
        click(offline, R.id.btn_register);
        waitForToast("网络连接异常，请检查网络");
        assertNoLoopingThreadLeft();
    }

    @Test
    public void smsLoginOpensTheHomeWithTheRightCodeOnly() {
        Login_Activity login = open(Login_Activity.class);
        click(login, R.id.tv_quick_login);
        Dynamic dynamic = follow(login, Dynamic.class);
        type(dynamic, R.id.edt_user, SHOP);
        click(dynamic, R.id.btn_code);
        String code = code(SHOP);
        type(dynamic, R.id.edt_pwd, wrong(code));
        click(dynamic, R.id.btn_login);
        waitForToast("验证码错误");
        // getNextStartedActivity also removes the intent it returns, so the peek below sees only
        // activities started after this point.
        assertNull(shadowOf(dynamic).getNextStartedActivity());
        type(dynamic, R.id.edt_pwd, code);
        click(dynamic, R.id.btn_login);
        waitFor(() -> shadowOf(dynamic).peekNextStartedActivity() != null);
        follow(dynamic, MainActivity.class);
        // The app keeps the session cookie in the login_cookie preferences, which cookie() reads.
        assertTrue(cookie().startsWith("SESSION="));
    }

    @Test
    public void forgotPasswordSetsANewOneThroughTheCode() {
        Login_Activity login = open(Login_Activity.class);
        click(login, R.id.tv_forget_pwd);
        // With no number typed, forgot-password only shows a toast and starts nothing.
        waitForToast("请输入正确的手机号");
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.edt_user, SHOP);
        click(login, R.id.tv_forget_pwd);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        CheckCodeActivity check = follow(login, CheckCodeActivity.class);
        // The number is shown masked down to its first three and last four digits.
        assertEquals("已向手机138****0003发送动态密码", text(check, R.id.tv_number));
        type(check, R.id.phoneNumber, code(SHOP));
        click(check, R.id.btn_quick_login);
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        NewPwdActivity newPwd = follow(check, NewPwdActivity.class);
        type(newPwd, R.id.edt_newPwd, "abc123");
        type(newPwd, R.id.edt_newPdw_again, "abc123");
        click(newPwd, R.id.btn_ck_pwd);
        waitFor(() -> shadowOf(newPwd).peekNextStartedActivity() != null);
        NewPwdCPActivity done = follow(newPwd, NewPwdCPActivity.class);
        click(done, R.id.btn_newLogin);
        follow(done, Login_Activity.class);
        assertTrue(logsIn(SHOP, "abc123"));
        // Both checks are needed: the new password works, and the old 123456 no longer does.
        assertFalse(logsIn(SHOP, "123456"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        login(SHOP, "123456");
        NumberActivity number = accountScreen();
        assertEquals("账号：" + SHOP, text(number, R.id.tv_num));
        click(number, R.id.rel_update_pwd);
        UpDatePwdActivity update = follow(number, UpDatePwdActivity.class);
        type(update, R.id.edt_oldPwd, "000000");
        type(update, R.id.edt_newPwd, "abc123");
        type(update, R.id.edt_newPwd1, "abc123");
        click(update, R.id.btn_update);
        waitForToast("原密码错误");
        assertFalse(update.isFinishing());
        type(update, R.id.edt_oldPwd, "123456");
        click(update, R.id.btn_update);
        waitForToast("修改成功");
        assertTrue(update.isFinishing());
        assertTrue(logsIn(SHOP, "abc123"));
        assertFalse(logsIn(SHOP, "123456"));
    }

    @Test
    public void logoutClosesTheScreensAndEndsTheSession() throws IOException {
        login(SHOP, "123456");
        String session = cookie();
        NumberActivity number = accountScreen();
        click(number, R.id.btn_exit);
        // Logout finishes the account screen and the home behind it, then starts the login screen.
        waitFor(number::isFinishing);
        assertTrue(home.isFinishing());
        follow(number, Login_Activity.class);
        assertEquals("", cookie());
        // The old cookie, sent outside the app, is refused by the server as well as cleared
        // locally.
        assertTrue(get("/app/getAccountInfo", session).contains("请先登录"));
        // With first set to true in login_user, the splash screen is expected to route to login
        // and not to the home.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_user", Context.MODE_PRIVATE).edit().putBoolean("first", true).commit();
        SpashActivity splash = open(SpashActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        follow(splash, Login_Activity.class);
    }

    @Test
    public void experienceShopsOpenTheirPreviewAndShareIt() throws IOException {
        Login_Activity login = open(Login_Activity.class);
        click(login, R.id.tv_experience);
        SceneExperienceActivity shops = follow(login, SceneExperienceActivity.class);
        ListView list = list(shops, R.id.scene_experience_listView);
        // Waits until three rows exist. getChildAt(1) is then the second row, whose name, cover
        // and button are checked.
        waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(1);
        assertEquals("老街书店", text(row, R.id.scene_experience_item_name));
        // The cover arrives through the image loader in the background, so the test waits for its
        // drawable.
        waitFor(() -> ((ImageView) row.findViewById(R.id.scene_experience_item_cover)).getDrawable() != null);
        assertTrue(row.findViewById(R.id.scene_experience_item_btn).performClick());
        Scene_preview_Activity preview = follow(shops, Scene_preview_Activity.class);
        String base = serverAddress();
        // The preview page and, below, the shared image and link are all built from the server
        // address the app is pointed at.
        assertEquals(base + "/pano/exp2.html", shadowOf((WebView) preview.findViewById(R.id.scene_webView)).getLastLoadedUrl());
        assertEquals("老街书店 实景体验", text(preview, R.id.title_name));
        click(preview, R.id.img_share);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.rel_wx).performClick());
        // The parameters last shared to the WeChat platform, read back as a map.
        Map<String, Object> shared = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams().toMap();
        assertEquals("老街书店 实景体验", shared.get("title"));
        assertEquals("三层楼的独立书店", shared.get("text"));
        assertEquals(base + "/img/exp2.png", shared.get("imageUrl"));
        assertEquals(base + "/pano/exp2.html", shared.get("url"));
        waitForToast("分享成功");

        // a server that refuses the list, then one that answers something other than JSON
        String[] answer = {"{\"success\":false,\"errMsg\":\"暂停体验\"}"};
        // Port 0 lets the system choose a free port, read back through getAddress. The handler
        // always sends whatever answer[0] holds, so one server gives both replies.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            byte[] b = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        // Repoints the app through the same property AppTestSupport sets, which is cleared again
        // after each test.
        System.setProperty("panocooker.server", "http://127.0.0.1:" + other.getAddress().getPort());
        open(SceneExperienceActivity.class);
        waitForToast("暂停体验");
        // The loading dialog must be dismissed after both the refusal and the unparseable reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answer[0] = "<html></html>";
        open(SceneExperienceActivity.class);
        waitForToast("数据解析异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        other.stop(0);
    }

    /** The home's me tab, then its account row. */
    private NumberActivity accountScreen() {
        // Switches the home to its third tab and waits until it shows the logged-in number before
        // tapping the account row. The home is kept in the field for the logout test.
        home = open(MainActivity.class);
        click(home, R.id.tab_third);
        waitFor(() -> text(home, R.id.tv_me_userName).contains(SHOP));
        click(home, R.id.rel_user_msg);
        return follow(home, NumberActivity.class);
    }

    /** Types the account and password into a new login screen and taps login: true when it opens the home. */
    private boolean logsIn(String user, String password) {
        ShadowToast.reset();
        Login_Activity login = open(Login_Activity.class);
        // Each call removes one queued intent, so the loop drains them all. Otherwise an intent
        // left from earlier would read as a successful login.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // started screens are kept app-wide: drop the ones started earlier in the test
        }
        type(login, R.id.edt_user, user);
        type(login, R.id.edt_pwd, password);
        click(login, R.id.btn_login);
        // Either outcome ends the wait: a started screen means the login went through, and a toast
        // means it was refused. The reset above keeps an older toast from ending the wait early.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(login).getNextStartedActivity() != null;
    }

    private static String wrong(String code) {
        // Any code other than 000000 gets 000000, and 000000 itself gets 111111, so the result
        // never equals the input.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** The server's answer to a request sent with the given cookie. */
    private String get(String path, String cookie) throws IOException {
        // Sends the given cookie by hand, outside the app, to see how the server treats that
        // session alone.
        HttpURLConnection conn = (HttpURLConnection) new URL(serverAddress() + path).openConnection();
        conn.setRequestProperty("Cookie", cookie);
        try (InputStream in = conn.getInputStream()) {
            // readAllBytes needs Java 9 or later on the JVM that runs the tests.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
