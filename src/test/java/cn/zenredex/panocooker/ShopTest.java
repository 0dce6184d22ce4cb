/*
 * Walks through the shop manager's sub-screens against the running server: shop details and logo,
 * brand story blocks, background music, default switches, panorama preview with sharing, and the
 * WeChat share title, text and cover. Each test changes something, reopens the screen to see that
 * the server kept it, then stops the server. It then expects the network-error toast with any
 * progress dialog closed and no looping thread left. Pictures are checked by colour: takePhoto
 * supplies a picture of a given colour, pixel() reads the centre of what an image view shows, and
 * near() compares the two with a small tolerance. The last test uses two other accounts to reach
 * the empty-story and no-panorama cases.
 */
package cn.zenredex.panocooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.zenredex.panocooker.activity.BgmusicActivity;
import cn.zenredex.panocooker.activity.BrandStoryActivity;
import cn.zenredex.panocooker.activity.EditWXActivity;
import cn.zenredex.panocooker.activity.Scene_preview_Activity;
import cn.zenredex.panocooker.activity.ShareActivity;
import cn.zenredex.panocooker.activity.ShopManagerActivity;
import cn.zenredex.panocooker.activity.ShopMg_msgActivity;
import cn.zenredex.panocooker.activity.SwitchSceneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestSupport {

    @Test
    public void shopInformationSavesTelephoneAndANewLogo() throws Exception {
        ShopManagerActivity shop = fromGrid(home("13800000003"), 1, ShopManagerActivity.class);
        assertEquals("山海餐厅", text(shop, R.id.shop_manager_name));
        assertEquals("杭州市上城区河坊街88号", text(shop, R.id.tv_shop_manager_address));
        ImageView logo = (ImageView) shop.findViewById(R.id.shop_manager_logo);
        // the stand-in draws each seeded picture in a colour taken from its path
        waitFor(() -> near(pixel(logo), "/img/logo3.png".hashCode() & 0xffffff));

        click(shop, R.id.rel_smg_msg);
        ShopMg_msgActivity msg = follow(shop, ShopMg_msgActivity.class);
        // Picking a new logo, changing the phone and saving must update the shop screen's logo
        // once the message screen is left.
        takePhoto(msg, R.id.rel_msg_logo, 0x3366cc);
        type(msg, R.id.edt_msg_phone, "0571-88889999");
        click(msg, R.id.tv_save);
        waitForToast("保存成功");
        back(msg);
        waitFor(() -> near(pixel(logo), 0x3366cc));

        openHome(); // the home screen loads the shop again, as on each return
        // Both reopened screens read the saved phone and logo back from the server.
        assertEquals("0571-88889999", text(open(ShopMg_msgActivity.class), R.id.edt_msg_phone));
        ImageView reopened = (ImageView) open(ShopManagerActivity.class).findViewById(R.id.shop_manager_logo);
        waitFor(() -> near(pixel(reopened), 0x3366cc));

        // With the server down, saving fails both with only the phone in the form and again after
        // a new logo is chosen.
        server.stop();
        ShopMg_msgActivity down = open(ShopMg_msgActivity.class);
        saveFails(down);
        takePhoto(down, R.id.rel_msg_logo, 0x3366cc);
        saveFails(down);
    }

    @Test
    public void brandStoryAddsDeletesAndSavesBlocksInOrder() throws Exception {
        ShopManagerActivity shop = fromGrid(home("13800000003"), 1, ShopManagerActivity.class);
        click(shop, R.id.rel_brand_story);
        BrandStoryActivity story = follow(shop, BrandStoryActivity.class);
        ListView list = list(story, R.id.listView_brand);
        // The story starts with 3 blocks: text at 0, the brand1 picture at 1 and text at 2.
        waitFor(() -> list.getCount() == 3);
        assertEquals("山海餐厅创立于1986年，从河坊街的一间小店做起。", blockText(list, 0));
        assertEquals("三十年来坚持选用当季食材 100% 手工制作。", blockText(list, 2));

        // The added text row lands at position 3 and gets 欢迎光临. The picture follows at position 4,
        // giving 5 rows.
        click(story, R.id.btn_addText);
        ((EditText) visibleRow(list, 3).findViewById(R.id.edt_content)).setText("欢迎光临");
        takePhoto(story, R.id.btn_addPic, 0xcc3322);
        waitFor(() -> list.getCount() == 5);
        // Trace: deleting row 0 leaves 4 rows (brand1 picture, the 三十年 text, 欢迎光临, new picture).
        // The extra empty text row makes 5, and deleting row 4 removes it again, so 4 rows are
        // saved and the save closes the screen.
        swipeAndDelete(list, 0);
        click(story, R.id.btn_addText); // a new row deleted after a saved one
        swipeAndDelete(list, 4);
        assertEquals(4, list.getCount());
        click(story, R.id.tv_save);
        waitForToast("保存成功");
        assertTrue(story.isFinishing());

        BrandStoryActivity again = open(BrandStoryActivity.class);
        ListView saved = list(again, R.id.listView_brand);
        // Reloaded from the server, the rows keep the traced order: brand1 picture, the 三十年 text,
        // 欢迎光临, then the picture added in 0xcc3322.
        waitFor(() -> saved.getCount() == 4);
        ImageView first = (ImageView) visibleRow(saved, 0).findViewById(R.id.img_pic);
        waitFor(() -> near(pixel(first), "/img/brand1.png".hashCode() & 0xffffff));
        assertEquals("三十年来坚持选用当季食材 100% 手工制作。", blockText(saved, 1));
        assertEquals("欢迎光临", blockText(saved, 2));
        ImageView added = (ImageView) visibleRow(saved, 3).findViewById(R.id.img_pic);
        waitFor(() -> near(pixel(added), 0xcc3322));

        // With the server down, adding a picture, saving and a fresh load each show the network
        // error and must leave the loading dialog closed.
        server.stop();
        ShadowToast.reset();
        takePhoto(again, R.id.btn_addPic, 0xcc3322);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        saveFails(again);
        ShadowToast.reset();
        open(BrandStoryActivity.class);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNoLoopingThreadLeft();
    }

    @Test
    public void backgroundMusicStoresAndPlaysTheChosenTrack() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener records the shadow of each MediaPlayer the app builds, so the last
        // one recorded belongs to the tapped track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShopManagerActivity shop = fromGrid(home("13800000003"), 1, ShopManagerActivity.class);
        click(shop, R.id.rel_bg_music);
        BgmusicActivity music = follow(shop, BgmusicActivity.class);
        ListView list = list(music, R.id.listView_bgmusic);
        waitFor(() -> list.getCount() == 3);
        // Row 1 starts checked, the track the server has stored.
        assertEquals(Arrays.asList(false, true, false), checks(list));
        String track = serverAddress() + "/music/classic.mp3";
        // a remote track takes a second to prepare, while the screen goes on
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 1000));

        // Tapping row 2 moves the check at once and plays the track from the server's address. The
        // player stays PREPARING until the main looper has run for the one-second preparation
        // delay, then becomes STARTED.
        clickItem(list, 2);
        assertEquals(Arrays.asList(false, false, true), checks(list));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(track), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // A new music screen shows row 2 checked, so the choice was stored on the server.
        ListView reopened = list(open(BgmusicActivity.class), R.id.listView_bgmusic);
        waitFor(() -> reopened.getCount() == 3 && checks(reopened).equals(Arrays.asList(false, false, true)));

        // Tapping a track with the server down must end in the network error.
        server.stop();
        clickItem(reopened, 2);
        waitForToast("网络连接异常，请检查网络");
        assertNoLoopingThreadLeft();
    }

    @Test
    public void defaultSwitchesFlipOnTheScreenAndOnTheServer() throws InterruptedException {
        ShopManagerActivity shop = fromGrid(home("13800000003"), 1, ShopManagerActivity.class);
        click(shop, R.id.rel_switch_scene);
        SwitchSceneActivity switches = follow(shop, SwitchSceneActivity.class);
        int[] ids = {R.id.img_swt_music, R.id.img_swt_gra, R.id.img_swt_hot, R.id.img_swt_label};
        // The four switches start as on, on, off, on in ids order. Tapping each once must invert
        // every one of them on screen, and a reopened screen must read the same inverted values
        // from the server.
        waitFor(() -> icons(switches, ids).equals(Arrays.asList(true, true, false, true)));
        for (int id : ids) {
            click(switches, id);
        }
        assertEquals(Arrays.asList(false, false, true, false), icons(switches, ids));
        SwitchSceneActivity again = open(SwitchSceneActivity.class);
        waitFor(() -> icons(again, ids).equals(Arrays.asList(false, false, true, false)));

        server.stop();
        open(SwitchSceneActivity.class);
        waitForToast("网络连接异常，请检查网络");
        assertNoLoopingThreadLeft();
    }

    @Test
    public void previewLoadsThePanoramaAndSharesToEachPlatform() throws Exception {
        Scene_preview_Activity preview = fromGrid(home("13800000003"), 0, Scene_preview_Activity.class);
        WebView web = (WebView) preview.findViewById(R.id.scene_webView);
        // The WebView loads the shop's S1003 panorama page from the server, and the title joins
        // the shop name with 实景店.
        assertEquals(serverAddress() + "/pano/S1003.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("山海餐厅 实景店", text(preview, R.id.title_name));

        int[] rows = {R.id.rel_wx, R.id.rel_friend, R.id.rel_qq, R.id.rel_qqzone};
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};
        // The WeChat targets take the link under url and the QQ targets under titleUrl; the other
        // checked fields are the same for all four.
        String[] linkKeys = {"url", "url", "titleUrl", "titleUrl"};
        // share_url is private, so it is read by reflection to tell when the share content has
        // arrived.
        Field url = Scene_preview_Activity.class.getDeclaredField("share_url");
        url.setAccessible(true);
        for (int i = 0; i < rows.length; i++) {
            click(preview, R.id.img_share);
            // the share content arrives from the server before the user picks a platform
            waitFor(() -> field(url, preview) != null);
            // Each round opens a new share dialog and taps one platform row. The parameters that
            // platform last received must carry the shop title, text, share image and show-page
            // link.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.findViewById(rows[i]).performClick());
            Map<String, Object> sent = ShareSDK.getPlatform(platforms[i]).getLastShareParams().toMap();
            assertEquals("山海餐厅 实景店", sent.get("title"));
            assertEquals("三十年老字号，主营杭帮菜与海鲜。", sent.get("text"));
            assertEquals(serverAddress() + "/img/share3.png", sent.get("imageUrl"));
            assertEquals(serverAddress() + "/show/S1003.html", sent.get(linkKeys[i]));
            waitForToast("分享成功");
        }
    }

    @Test
    public void weChatShareContentEditsTitleTextAndCover() throws Exception {
        ShareActivity share = fromGrid(home("13800000003"), 4, ShareActivity.class);
        assertEquals("山海餐厅 实景店", text(share, R.id.tv_share_title));
        assertEquals("三十年老字号，主营杭帮菜与海鲜。", text(share, R.id.tv_share_content));
        ImageView cover = (ImageView) share.findViewById(R.id.img_share_cover);
        waitFor(() -> near(pixel(cover), "/img/share3.png".hashCode() & 0xffffff));

        click(share, R.id.rel_share_title);
        EditWXActivity title = follow(share, EditWXActivity.class);
        assertEquals("标题编辑", text(title, R.id.title_name));
        // The counter shows used and maximum characters: 山海餐厅 实景店 is 8 characters, counting the
        // space, against a limit of 28.
        assertEquals("8/28", text(title, R.id.tv_wx_num));
        EditText edit = (EditText) title.findViewById(R.id.edt_wx);
        // The text set here is exactly 28 characters. Inserting 多 at the end is refused by the
        // limit, so both the length and the counter stay at 28.
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八");
        edit.setSelection(28);
        edit.getText().insert(28, "多");
        assertEquals("28/28", text(title, R.id.tv_wx_num));
        assertEquals(28, edit.length());
        edit.setText("山海餐厅");
        assertEquals("4/28", text(title, R.id.tv_wx_num));
        // Going back carries the edited title to the share screen before anything is saved.
        back(title);
        assertEquals("山海餐厅", text(share, R.id.tv_share_title));

        click(share, R.id.rel_share_content);
        EditWXActivity content = follow(share, EditWXActivity.class);
        assertEquals("正文编辑", text(content, R.id.title_name));
        // The content editor has a limit of 114 and starts at 16, the length of the stored text.
        assertEquals("16/114", text(content, R.id.tv_wx_num));
        type(content, R.id.edt_wx, "杭帮菜老店");
        back(content);
        assertEquals("杭帮菜老店", text(share, R.id.tv_share_content));

        // Choosing a new cover and saving must persist the title, text and cover together, and the
        // reopened screen shows all three.
        takePhoto(share, R.id.rel_share_pic, 0x22aa44);
        click(share, R.id.tv_save);
        waitForToast("修改成功");
        openHome(); // the home screen loads the shop again, as on each return
        ShareActivity again = open(ShareActivity.class);
        assertEquals("山海餐厅", text(again, R.id.tv_share_title));
        assertEquals("杭帮菜老店", text(again, R.id.tv_share_content));
        ImageView saved = (ImageView) again.findViewById(R.id.img_share_cover);
        waitFor(() -> near(pixel(saved), 0x22aa44));

        // With the server down, saving after picking a cover must fail with the error and a closed
        // dialog.
        server.stop();
        takePhoto(again, R.id.rel_share_pic, 0x22aa44);
        saveFails(again);
    }

    @Test
    public void anEmptyStoryIsRefusedAndAShopWithoutPanoramaIsTold() {
        // Account 13800000008 has no story blocks. The empty picture shows, and saving is refused
        // with 内容不能为空 while the screen stays open.
        ShopManagerActivity shop = fromGrid(home("13800000008"), 1, ShopManagerActivity.class);
        click(shop, R.id.rel_brand_story);
        BrandStoryActivity story = follow(shop, BrandStoryActivity.class);
        waitFor(() -> shown(story.findViewById(R.id.img_unBrand)));
        click(story, R.id.tv_save);
        waitForToast("内容不能为空");
        assertFalse(story.isFinishing());

        // The shop of account 13800000002 has no panorama, so the preview screen reports 暂未开通全景
        // instead of loading one.
        home("13800000002");
        open(Scene_preview_Activity.class);
        waitForToast("暂未开通全景");
    }

    // ---- helpers ----

    /** Taps 保存 while the server is down: the error shows and the saving dialog closes. */
    private static void saveFails(Activity screen) throws InterruptedException {
        // Toasts are cleared first, so the wait needs the error from this very save.
        ShadowToast.reset();
        click(screen, R.id.tv_save);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNoLoopingThreadLeft();
    }

    /**
     * Reads the edt_content text of the row drawn for the given position.
     */
    private static String blockText(ListView list, int position) {
        return text(visibleRow(list, position), R.id.edt_content);
    }

    /** For each row of the music list, whether it shows the check mark. */
    private static List<Boolean> checks(ListView list) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(shown(visibleRow(list, i).findViewById(R.id.tv_music_check)));
        }
        return out;
    }

    /** For each switch, whether it shows the "on" icon. */
    private static List<Boolean> icons(Activity activity, int[] ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids) {
            out.add(switchOn(activity, id));
        }
        return out;
    }

    /** The colour in the middle of the picture an image view shows, 0 while it shows none. */
    private static int pixel(ImageView view) {
        Drawable d = view.getDrawable();
        // Any drawable other than a bitmap, including none, gives 0, so a colour wait keeps
        // polling until a bitmap is set.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The centre pixel's alpha byte is masked off, leaving RGB in 24 bits; for example,
        // 0xff3366cc becomes 0x3366cc.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    private static boolean near(int a, int b) {
        // Compares the three colour bytes in turn (shifts 0, 8 and 16) and fails if any pair
        // differs by more than 12. For example, 0x3366cc and 0x3a60c0 differ by 12, 6 and 7 from
        // the low byte up, so they count as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** Taps the toolbar's 返回. */
    private static void back(Activity activity) {
        assertTrue(findText(activity.getWindow().getDecorView(), "返回").performClick());
        // Idling the main looper lets the screen finish and the one below it resume before the
        // caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
