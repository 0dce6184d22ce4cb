/*
 * Exercises the home screen and the screens reached from it: the function grid, message centre,
 * news tab, the 我 tab with settings, help, about, version update, feedback, cache and hotline.
 * Accounts are picked by shop state: 13800000001 has no shop, 13800000002 is under review,
 * 13800000003 has an open shop with id 1003, and 13800000004 is a trial shop. Tests change server
 * data between loads through seed() and serverAccount(), then trigger a reload and check that the
 * new data shows. Network failure is tested by stopping the server. Those paths must end with the
 * NET_ERROR toast and closed dialogs, and several finish with assertNoLoopingThreadLeft.
 */
package cn.zenredex.panocooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.zenredex.panocooker.activity.AboutActivity;
import cn.zenredex.panocooker.activity.BookProgressActivity;
import cn.zenredex.panocooker.activity.Booking_photo_Activity;
import cn.zenredex.panocooker.activity.BusinessDetialActivity;
import cn.zenredex.panocooker.activity.CommonSettingActivity;
import cn.zenredex.panocooker.activity.DataManagerActivity;
import cn.zenredex.panocooker.activity.ExerciseActivity;
import cn.zenredex.panocooker.activity.FunctionIntroduceActivity;
import cn.zenredex.panocooker.activity.GoodsManagerActivity;
import cn.zenredex.panocooker.activity.HelpCenterActivity;
import cn.zenredex.panocooker.activity.HelpDtActivity;
import cn.zenredex.panocooker.activity.IdeaBackActivity;
import cn.zenredex.panocooker.activity.LabelActivity;
import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.activity.MeWclActivity;
import cn.zenredex.panocooker.activity.MessageActivity;
import cn.zenredex.panocooker.activity.MsDisActivity;
import cn.zenredex.panocooker.activity.NoteManagerActivity;
import cn.zenredex.panocooker.activity.Scene_preview_Activity;
import cn.zenredex.panocooker.activity.ShareActivity;
import cn.zenredex.panocooker.activity.ShopManagerActivity;
import cn.zenredex.panocooker.activity.SystemMsDtActivity;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Business;
import cn.zenredex.panocooker.entity.Message1;
import cn.zenredex.panocooker.service.MyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {
    /**
     * The settings screen's refusal uses a full-width comma, so it is checked as a literal rather
     * than with this constant.
     */
    private static final String NO_SHOP = "您暂未开启店铺,请先预约拍摄";
    private static final String NET_ERROR = "网络连接异常，请检查网络";

    @Test
    public void homeGridOpensWhatTheShopStateAllows() {
        login("13800000001", "123456");
        MainActivity main = open(MainActivity.class);
        // Waits until the message icon is no longer clickable before touching the grid.
        waitFor(() -> !main.findViewById(R.id.img_message).isClickable());
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // Without a shop, grid entries 0 to 7 each give the NO_SHOP toast and start nothing. The
        // toast is reset each time so a stale toast cannot satisfy the check.
        for (int i = 0; i < 8; i++) {
            ShadowToast.reset();
            clickItem(grid, i);
            assertEquals(NO_SHOP, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Entry 8 stays open without a shop and leads to booking a shoot.
        clickItem(grid, 8);
        started(main, Booking_photo_Activity.class);

        MainActivity review = home("13800000002");
        assertFalse(shown(review.findViewById(R.id.icon_reddot)));
        clickItem((GridView) review.findViewById(R.id.gridView), 2);
        // A shop under review answers entry 2 with 正在审核 and shows the booking progress instead.
        assertEquals("正在审核", ShadowToast.getTextOfLatestToast());
        started(review, BookProgressActivity.class);

        login("13800000003", "123456");
        // A controller is kept so the screen can later be paused and resumed, which makes it
        // reload the shop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity open = controller.get();
        waitFor(() -> shown(open.findViewById(R.id.icon_reddot)));
        // For an open shop, grid index i opens screens[i]; all nine entries are checked in order.
        Class<?>[] screens = {Scene_preview_Activity.class, ShopManagerActivity.class, GoodsManagerActivity.class, ExerciseActivity.class,
                ShareActivity.class, LabelActivity.class, DataManagerActivity.class, NoteManagerActivity.class, BookProgressActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickItem((GridView) open.findViewById(R.id.gridView), i);
            started(open, screens[i]);
        }
        serverAccount("13800000003").getAsJsonObject("shop").addProperty("panoOpen", 0);
        controller.pause().resume();
        waitFor(() -> MyApplication.getShop().getPanoOpen() == 0);
        clickItem((GridView) open.findViewById(R.id.gridView), 1);
        started(open, BookProgressActivity.class);
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void messageCentreListsShowsAndDeletesEachKind() throws Exception {
        login("13800000003", "123456");
        MainActivity main = open(MainActivity.class);
        waitFor(() -> shown(main.findViewById(R.id.icon_reddot)));
        click(main, R.id.img_message);
        MessageActivity centre = follow(main, MessageActivity.class);

        // Message kind 0 starts with 2 messages; deleting one from its detail screen leaves 1.
        MsDisActivity system = kind(centre, 0, 2);
        clickItem(list(system, R.id.listView), 0);
        SystemMsDtActivity detail = follow(system, SystemMsDtActivity.class);
        TextView content = (TextView) detail.findViewById(R.id.tv_content_sys);
        waitFor(() -> content.getText().toString().equals("本周六凌晨2点至4点系统维护，期间暂停服务。"));
        // Only the time part of the timestamp is fixed, so the check matches the ending.
        assertTrue(text(detail, R.id.tv_sys_time).endsWith(" 20:00:00"));
        click(detail, R.id.toolbar_icon);
        confirm();
        waitFor(detail::isFinishing);
        waitFor(() -> list(system, R.id.listView).getCount() == 1);

        MsDisActivity praise = kind(centre, 1, 2);
        ListView rows = list(praise, R.id.listView);
        // Long-pressing list position 1 and choosing menu item 0 deletes the second message after
        // confirmation.
        longPressMenu(rows, 1, 0);
        confirm();
        waitFor(() -> rows.getCount() == 1);
        // This list reads position 0 directly, with no leading row to skip.
        assertEquals("游客小鹿赞了您的店铺", ((Message1) rows.getItemAtPosition(0)).getContent());

        // Message count per kind after the two deletions above. Each kind is then emptied from its
        // toolbar icon. Reopening it, with count 0 so kind() skips the count wait, must still show
        // the empty picture.
        int[] counts = {1, 1, 1, 2, 1, 2};
        for (int i = 0; i < counts.length; i++) {
            MsDisActivity ms = kind(centre, i, counts[i]);
            click(ms, R.id.toolbar_icon);
            confirm();
            waitFor(() -> shown(ms.findViewById(R.id.img_unmessage)));
            MsDisActivity again = kind(centre, i, 0);
            waitFor(() -> shown(again.findViewById(R.id.img_unmessage)));
        }
        // Once every kind is emptied, a fresh home screen hides the unread red dot.
        MainActivity read = openHome();
        assertFalse(shown(read.findViewById(R.id.icon_reddot)));

        server.stop();
        // With the server stopped, reopening the deleted message's detail with its old intent
        // fails to load, and deleting from it fails too.
        SystemMsDtActivity offline = open(SystemMsDtActivity.class, detail.getIntent());
        waitForToast(NET_ERROR);
        ShadowToast.reset();
        click(offline, R.id.toolbar_icon);
        confirm();
        waitForToast(NET_ERROR);
        assertNoLoopingThreadLeft();
    }

    @Test
    public void newsListReloadsOpensAndShares() throws Exception {
        login("13800000003", "123456");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_second);
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pull_to_refresh);
        ListView news = pull.getRefreshableView();
        // rowCount excludes the list's header, so the three news items sit at positions 1 to 3.
        waitFor(() -> rowCount(news) == 3);
        waitForToast("刷新成功");
        assertEquals("如何用标签吸引顾客", title(news, 1));
        assertEquals("五月商家活动", title(news, 2));
        assertEquals("全景店铺上线指南", title(news, 3));

        // The added news item is dated today at 23:59, which puts it first after the refresh.
        JsonObject item = new JsonObject();
        for (String[] kv : new String[][]{{"title", "六月新闻"}, {"summary", "新功能"}, {"thumb", "/img/news1.png"}, {"detail", "/news/4.html"},
                {"pushDate", LocalDate.now() + " 23:59:00"}}) {
            item.addProperty(kv[0], kv[1]);
        }
        seed().getAsJsonArray("business").add(item);
        ShadowToast.reset();
        // A pull-down gesture is what triggers the refresh; seeding the server alone changes
        // nothing on screen.
        pullDown(pull);
        waitFor(() -> rowCount(news) == 4);
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("六月新闻", title(news, 1));

        clickItem(news, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The detail screen is opened from the intent the click produced, and its web view loads
        // the item's detail path on the server.
        BusinessDetialActivity detail = open(BusinessDetialActivity.class, open);
        assertEquals(serverAddress() + "/news/4.html", shadowOf((WebView) detail.findViewById(R.id.detail_webView)).getLastLoadedUrl());
        int[] targets = {R.id.rel_wx, R.id.rel_friend, R.id.rel_qq, R.id.rel_qqzone};
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};
        // Each platform gets a fresh detail screen because a successful share finishes the screen.
        // The platform's recorded share parameters must carry the news title.
        for (int i = 0; i < targets.length; i++) {
            BusinessDetialActivity d = open(BusinessDetialActivity.class, open);
            ShadowToast.reset();
            click(d, R.id.img_share);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(targets[i]).performClick());
            waitForToast("分享成功");
            assertTrue(d.isFinishing());
            assertEquals("六月新闻", ShareSDK.getPlatform(platforms[i]).getLastShareParams().toMap().get("title"));
        }
    }

    @Test
    public void meTabShowsTheAccountAndItsServiceProgress() throws Exception {
        login("13800000001", "123456");
        MainActivity none = meTab();
        // The account label shows the mobile after a fixed prefix.
        waitFor(() -> text(none, R.id.tv_me_userName).equals("账号为： 13800000001"));
        click(none, R.id.rel_server);
        waitForToast(NO_SHOP);
        assertNull(shadowOf(none).getNextStartedActivity());

        login("13800000003", "123456");
        MainActivity main = meTab();
        click(main, R.id.rel_server);
        // With a shop, the service-progress screen starts only after an asynchronous step, so the
        // test peeks until it appears.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        started(main, BookProgressActivity.class);

        // Reopening the tab offline must show NET_ERROR and leave no loading dialog up.
        server.stop();
        meTab();
        waitForToast(NET_ERROR);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNoLoopingThreadLeft();
    }

    @Test
    public void commonSettingsKeepPushOnTheDeviceAndSwitchesOnTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Push settings live in the "jpush" preferences on the device. A "close" flag is also
        // written in "login_user".
        SharedPreferences push = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        SharedPreferences user = app.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        login("13800000004", "123456");
        MainActivity trial = meTab();
        waitFor(() -> MyApplication.getShop().isExpe());
        click(trial, R.id.rel_common_set);
        click(follow(trial, CommonSettingActivity.class), R.id.img_jpush);
        // A trial shop may not change settings; the refusal also leaves no "close" key behind.
        assertEquals("您登录的是体验账号，不能修改内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(user.contains("close"));

        login("13800000003", "123456");
        MainActivity main = meTab();
        // Waits for shop 1003 so the settings screen reads the open shop rather than the trial one
        // loaded just before.
        waitFor(() -> MyApplication.getShop().getId() == 1003);
        click(main, R.id.rel_common_set);
        CommonSettingActivity set = follow(main, CommonSettingActivity.class);
        // Push hours loaded for this account: start 8, end 23.
        waitFor(() -> push.getInt("start", -1) == 8 && push.getInt("end", -1) == 23);
        // Switch order is jpush, praise, label, news, notes, night, so news starts off and night
        // starts on.
        assertSwitches(set, true, true, true, false, true, true);
        click(set, R.id.img_cs_news);
        click(set, R.id.img_cs_night);
        // Turning night off widens the hours from 8–23 to 0–23.
        waitFor(() -> push.getInt("start", -1) == 0 && push.getInt("end", -1) == 23);
        click(set, R.id.img_jpush);
        // Turning push off sets end to 0 and stores all seven days.
        assertEquals(0, push.getInt("end", -1));
        assertEquals("0,1,2,3,4,5,6", push.getString("days", ""));

        CommonSettingActivity again = open(CommonSettingActivity.class);
        waitFor(() -> switchOn(again, R.id.img_cs_news));
        // A new screen reads back news on, night off and push off, showing the switches were
        // stored.
        assertSwitches(again, false, true, true, true, true, false);
        click(again, R.id.img_jpush);
        assertTrue(switchOn(again, R.id.img_jpush));
        // Turning push back on restores end to 23 and stores close as false.
        assertEquals(23, push.getInt("end", -1));
        assertFalse(user.getBoolean("close", true));

        // An empty switch list on the server leaves the screen without shop switches, so a switch
        // click is refused.
        serverAccount("13800000003").getAsJsonObject("shop").add("infoSwitch", new JsonArray());
        CommonSettingActivity none = open(CommonSettingActivity.class);
        Field temp = CommonSettingActivity.class.getDeclaredField("temp");
        temp.setAccessible(true);
        // The private field temp is read by reflection only to know when the load has finished.
        waitFor(() -> field(temp, none) != null);
        click(none, R.id.img_cs_praise);
        assertEquals("您暂未开启店铺，请先预约拍摄", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpCentreAndAboutOpenTheirPages() {
        login("13800000003", "123456");
        MainActivity main = meTab();
        String base = serverAddress();
        click(main, R.id.rel_help_center);
        HelpCenterActivity help = follow(main, HelpCenterActivity.class);
        ExpandableListView groups = (ExpandableListView) help.findViewById(R.id.expandableListView);
        // Help has 2 groups with 9 and 5 entries.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(9, groups.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(5, groups.getExpandableListAdapter().getChildrenCount(1));
        groups.expandGroup(1);
        // With group 0 collapsed and group 1 expanded, flat position 0 is group 0 and 1 is group
        // 1. Position 2 is therefore group 1's first entry.
        clickItem(groups, 2);
        HelpDtActivity page = follow(help, HelpDtActivity.class);
        assertEquals("什么是360商业全景", text(page, R.id.title_name));
        assertEquals(base + "/androidhelp/html/sm.html", shadowOf((WebView) page.findViewById(R.id.help_webView)).getLastLoadedUrl());

        click(main, R.id.rel_about);
        AboutActivity about = follow(main, AboutActivity.class);
        click(about, R.id.rel_function);
        FunctionIntroduceActivity intro = follow(about, FunctionIntroduceActivity.class);
        clickItem(list(intro, R.id.func_listView), 0);
        HelpDtActivity function = follow(intro, HelpDtActivity.class);
        assertEquals("门店管理功能", text(function, R.id.title_name));
        assertEquals(base + "/androidgongneng/html/mendian.html", shadowOf((WebView) function.findViewById(R.id.help_webView)).getLastLoadedUrl());
        click(about, R.id.rel_wel);
        MeWclActivity welcome = follow(about, MeWclActivity.class);
        click(welcome, R.id.btn_start);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void versionUpdateAsksThenQueuesTheDownload() throws Exception {
        // The version check runs without logging in.
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.rel_version);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("是否确定更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());
        // The started MyService is run by hand here. It returns START_NOT_STICKY and queues
        // exactly one download, the v2.1 package from the server.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(MyService.class, start).create().get().onStartCommand(start, 0, 1));
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(serverAddress() + "/download/panocooker-v2.1.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Once the server reports v2.0, the same check answers that the app is current.
        seed().getAsJsonObject("version").addProperty("version", "v2.0");
        click(about, R.id.rel_version);
        waitForToast("当前已是最新版本");

        server.stop();
        click(about, R.id.rel_version);
        waitForToast(NET_ERROR);
        assertNoLoopingThreadLeft();
    }

    @Test
    public void feedbackIsStoredAndThanked() throws Exception {
        login("13800000003", "123456");
        MainActivity main = meTab();
        click(main, R.id.rel_idea_back);
        IdeaBackActivity idea = follow(main, IdeaBackActivity.class);
        click(idea, R.id.tv_save);
        waitForToast("请填写反馈内容");
        // The leading and trailing spaces are stripped before the feedback is stored, as the
        // server record shows.
        type(idea, R.id.edt_idea, " 希望能导出留言 ");
        click(idea, R.id.tv_save);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        JsonObject account = serverAccount("13800000003");
        assertEquals("希望能导出留言", account.getAsJsonArray("suggestions").get(0).getAsJsonObject().get("content").getAsString());
        // The thank-you dialog's button also finishes the feedback screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_know).performClick());
        assertTrue(idea.isFinishing());

        IdeaBackActivity offline = open(IdeaBackActivity.class);
        type(offline, R.id.edt_idea, "再提一条");
        server.stop();
        click(offline, R.id.tv_save);
        waitForToast(NET_ERROR);
        assertNoLoopingThreadLeft();
    }

    @Test
    public void cacheIsMeasuredAndClearedAndTheHotlineCalled() throws Exception {
        login("13800000003", "123456");
        MainActivity main = meTab();
        // 2048 bytes go in the external cache folder and 16 in the app cache. The size shown is
        // 2.00KB, exactly 2048 / 1024, yet both folders must be empty after confirming.
        File cache = new File(Environment.getExternalStorageDirectory(), "cn.zenredex.panocooker/cache");
        cache.mkdirs();
        Files.write(new File(cache, "picture").toPath(), new byte[2048]);
        Files.write(new File(main.getCacheDir(), "picture").toPath(), new byte[16]);
        click(main, R.id.rel_cls_cache);
        assertEquals("当前缓存2.00KB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(0, cache.list().length);
        assertEquals(0, main.getCacheDir().list().length);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        click(main, R.id.rel_dial);
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        // The hotline dialog shows the number, and its call button starts ACTION_CALL with a tel:
        // Uri.
        assertEquals("呼叫000-00000000", ((TextView) dial.findViewById(R.id.tv_numPhone)).getText().toString());
        assertTrue(dial.findViewById(R.id.btn_call).performClick());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());
    }

    /** A finger drags the list down and lets go; the header scrolls into place and the refresh runs. */
    private static void pullDown(PullToRefreshListView pull) throws InterruptedException {
        // Every event shares one timestamp. The finger moves from y 100 down to 900 in 20-pixel
        // steps, far enough to pass the pull threshold before release.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 900, 0));
        // Advances the main looper 50 ms per round and sleeps 20 ms so the background load can
        // post back. It stops at the success toast or after 200 rounds.
        for (int i = 0; i < 200 && !"刷新成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static int rowCount(ListView news) {
        // Header and footer counts come from the ListView itself, so the result counts only news
        // items.
        return news.getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount();
    }

    private static String title(ListView news, int position) {
        // position is an adapter position, so 1 is the first news item.
        return ((Business) news.getItemAtPosition(position)).getTitle();
    }

    // ---- helpers ----

    private static MainActivity meTab() {
        // Opens a new home screen each call and switches it to the third tab.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_third);
        return main;
    }

    private static void assertSwitches(Activity set, boolean... on) {
        // The id order matches the argument order of assertSwitches.
        int[] ids = {R.id.img_jpush, R.id.img_cs_praise, R.id.img_cs_label, R.id.img_cs_news, R.id.img_cs_notes, R.id.img_cs_night};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("switch " + i, on[i], switchOn(set, ids[i]));
        }
    }

    private static MsDisActivity kind(MessageActivity centre, int position, int count) {
        clickItem(list(centre, R.id.listView_message), position);
        MsDisActivity ms = follow(centre, MsDisActivity.class);
        // With a count of 0 the kind is expected empty, so callers wait for the empty picture
        // instead of a row count.
        if (count > 0) {
            waitFor(() -> list(ms, R.id.listView).getCount() == count);
        }
        return ms;
    }
}
