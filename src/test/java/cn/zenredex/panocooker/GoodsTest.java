/*
 * Drives the goods-management screens under Robolectric against the test server provided by
 * AppTestSupport. It covers paging, an empty shop, search, moving or deleting from the long-press
 * menu, adding and editing a good with picture and specs, and failures on load, upload and the
 * camera. Each test logs in through openGoods, which reaches GoodsManagerActivity as entry 2 of
 * the home grid. Tests then read the list through rows, goodsIn and good, which skip the row in
 * front of the goods so that index 0 is the first good. Results arrive asynchronously, so checks
 * poll with waitFor instead of asserting at once.
 */
package cn.zenredex.panocooker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import cn.zenredex.panocooker.activity.AddGood;
import cn.zenredex.panocooker.activity.GoodDisActivity;
import cn.zenredex.panocooker.activity.GoodsManagerActivity;
import cn.zenredex.panocooker.entity.Good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends AppTestSupport {

    @Test
    public void theListShowsTwentyAPageAndPullingUpLoadsTheRest() {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        // The first load brings one page of 20 goods; this account has 23 in all.
        assertEquals(20, goodsIn(rows));
        assertEquals("东坡肉", good(rows, 0).getName());
        // The price column shows the lowest and highest spec price joined by "~"; the edit test
        // below shows this good's specs are 38 and 68.
        assertEquals("38~68", good(rows, 0).getPrice());
        pullUp(pull(goods));
        waitFor(() -> goodsIn(rows) == 23);
        // After the last 3 arrive the pull mode is DISABLED, so a further pull-up cannot request
        // another page.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull(goods).getMode());
    }

    @Test
    public void aShopWithoutGoodsShowsTheEmptyPictureAndNoSearch() {
        // rows() is not used here because it waits for at least one good, which this account never
        // gets.
        GoodsManagerActivity goods = openGoods("13800000008");
        waitFor(() -> shown(goods.findViewById(R.id.img_ungoods)));
        assertFalse(shown(goods.findViewById(R.id.search)));
        assertFalse(shown(goods.findViewById(R.id.filter_edit)));
    }

    @Test
    public void searchListsMatchesOrSaysNoneAndClearingBringsAllBack() {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        search(goods, "鱼");
        // Fewer than the full 20 means the filter has applied; every remaining name must then
        // contain the search text.
        waitFor(() -> goodsIn(rows) < 20);
        for (int i = 0; i < goodsIn(rows); i++) {
            assertTrue(good(rows, i).getName().contains("鱼"));
        }
        search(goods, "没有这道菜");
        waitForToast("暂无匹配的商品");
        // Zero here means the adapter holds only its two non-good rows.
        assertEquals(0, goodsIn(rows));
        type(goods, R.id.filter_edit, "");
        waitFor(() -> goodsIn(rows) == 20);
    }

    @Test
    public void longPressMovesAGoodToTheTopOrDeletesIt() {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        String third = good(rows, 2).getName();
        // List position 3 is good index 2 because good() shifts every index by one; menu item 0
        // moves that good to the top.
        longPressMenu(rows, 3, 0);
        waitFor(() -> good(rows, 0).getName().equals(third));
        String second = good(rows, 1).getName();
        // Position 2 is good index 1, the row just below the moved good, and menu item 1 deletes
        // it.
        longPressMenu(rows, 2, 1);
        waitForToast("删除成功");
        assertFalse(second.equals(good(rows, 1).getName()));
        // the server keeps both: a new visit lists the moved good first and not the deleted one
        goods.finish();
        // Reopening the home screen and its grid entry 2 reloads the list from the server instead
        // of reusing the old adapter.
        ListView again = rows(fromGrid(openHome(), 2, GoodsManagerActivity.class));
        assertEquals(third, good(again, 0).getName());
        for (int i = 0; i < goodsIn(again); i++) {
            assertFalse(second.equals(good(again, i).getName()));
        }
    }

    @Test
    public void addingAGoodWithPictureNameAndSpecsShowsItInTheList() throws IOException {
        GoodsManagerActivity goods = openGoods("13800000003");
        click(goods, R.id.toolbar_icon);
        AddGood add = follow(goods, AddGood.class);
        // takePhoto supplies a camera picture for the image view, since saving is refused without
        // one.
        takePhoto(add, R.id.img_good, 0x996633);
        type(add, R.id.edt_good_name, "桂花糕");
        spec(add, 0, "小份", "12");
        // Adds a second spec row; spec(add, 1, ...) needs that row to exist as child 1 of the spec
        // list.
        click(add, R.id.rel_add_normal);
        spec(add, 1, "大份", "20");
        click(add, R.id.tv_save);
        waitFor(add::isFinishing);
        ListView rows = rows(goods);
        // The new good is expected at index 0, ahead of the existing goods.
        waitFor(() -> "桂花糕".equals(good(rows, 0).getName()));
        // Specs priced 12 and 20 give the price range "12~20".
        assertEquals("12~20", good(rows, 0).getPrice());
        // A thumbnail path under /upload/ shows the picture went to the server rather than staying
        // a local file.
        assertTrue(good(rows, 0).getThumb().contains("/upload/"));
    }

    @Test
    public void addingIsRefusedWithoutPictureNameOrCompleteSpecs() throws IOException {
        GoodsManagerActivity goods = openGoods("13800000003");
        click(goods, R.id.toolbar_icon);
        AddGood add = follow(goods, AddGood.class);
        type(add, R.id.edt_good_name, "桂花糕");
        spec(add, 0, "小份", "12");
        // Validation runs in a fixed order: picture, then name, then spec fields. Each check below
        // fixes the earlier fault so the next message can surface.
        click(add, R.id.tv_save);
        // The toast is read straight after the click with no waitFor, so these refusals happen
        // synchronously, before any request.
        assertEquals("请添加商品图片", ShadowToast.getTextOfLatestToast());
        takePhoto(add, R.id.img_good, 0x996633);
        type(add, R.id.edt_good_name, "");
        click(add, R.id.tv_save);
        assertEquals("请填写商品名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_good_name, "桂花糕");
        spec(add, 0, "小份", "");
        click(add, R.id.tv_save);
        assertEquals("请完善规格信息", ShadowToast.getTextOfLatestToast());
        spec(add, 0, "", "12");
        click(add, R.id.tv_save);
        // An empty spec name is refused with the same message as an empty price.
        assertEquals("请完善规格信息", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editingAGoodStoresNameSpecsAndPictureAndUpdatesItsRow() throws IOException {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        // Clicking list position 1 opens the first good, 东坡肉, because position 0 is not a good.
        clickItem(rows, 1);
        GoodDisActivity dis = follow(goods, GoodDisActivity.class);
        EditText name = dis.findViewById(R.id.edt_good_name);
        waitFor(() -> "东坡肉".equals(name.getText().toString()));
        ListView specs = dis.findViewById(R.id.good_listView);
        // Two spec rows are expected; row 1 holds 大份 at 68.
        waitFor(() -> specs.getChildCount() == 2);
        assertEquals("大份", ((EditText) specs.getChildAt(1).findViewById(R.id.edt_good_spec)).getText().toString());
        assertEquals("68", ((EditText) specs.getChildAt(1).findViewById(R.id.edt_good_price)).getText().toString());
        // The stored picture must finish loading before takePhoto replaces it.
        waitFor(() -> ((ImageView) dis.findViewById(R.id.img_good)).getDrawable() != null);
        name.setText("东坡肘子");
        spec(dis, 1, "大份", "78");
        takePhoto(dis, R.id.img_good, 0x996633);
        click(dis, R.id.tv_save);
        waitFor(dis::isFinishing);
        // The first spec stays 38 and the second goes from 68 to 78, so the row's range becomes
        // "38~78".
        waitFor(() -> "38~78".equals(good(rows, 0).getPrice()));
        assertEquals("东坡肘子", good(rows, 0).getName());
        assertTrue(good(rows, 0).getThumb().contains("/upload/"));
        // Child 1 of the list view is the first good's row view; its price label adds a "¥" prefix
        // to the same range.
        assertEquals("东坡肘子", text(rows.getChildAt(1), R.id.tv_goods_name));
        assertEquals("¥38~78", text(rows.getChildAt(1), R.id.tv_goods_price));
    }

    @Test
    public void failedLoadsAndUploadsCloseTheirDialogsAndTheCameraPathOutlivesTheScreen() throws IOException {
        GoodsManagerActivity goods = openGoods("13800000003");
        clickItem(rows(goods), 1);
        GoodDisActivity dis = follow(goods, GoodDisActivity.class);
        waitFor(() -> "东坡肉".equals(text(dis, R.id.edt_good_name)));
        // a picked image that the media store has no file for
        click(dis, R.id.img_good);
        // Dialog item 1 is the gallery choice; item 0 opens the camera, as the end of this test
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(dis).getNextStartedActivityForResult().intent;
        shadowOf(dis).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());
        takePhoto(dis, R.id.img_good, 0x996633);
        // With the session expired, both saving an edit and reloading the list must end with the
        // login toast and their progress dialog dismissed.
        expireSession();
        click(dis, R.id.tv_save);
        waitForToast("请先登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is reset so the next wait cannot pass on the previous 请先登录.
        ShadowToast.reset();
        open(GoodsManagerActivity.class);
        waitForToast("请先登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // AddGood is built through a controller, not reached from the list, so the same screen can
        // be recreated later.
        ActivityController<AddGood> add = Robolectric.buildActivity(AddGood.class).setup();
        takePhoto(add.get(), R.id.img_good, 0x996633);
        type(add.get(), R.id.edt_good_name, "桂花糕");
        spec(add.get(), 0, "小份", "12");
        // With the server stopped, saves from both AddGood and the still-open GoodDisActivity must
        // report the network error and close their dialogs.
        server.stop();
        click(add.get(), R.id.tv_save);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        click(dis, R.id.tv_save);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the system may close the screen while the camera is open
        click(add.get(), R.id.img_good);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        // Recreation throws the screen away and builds a new one between starting the camera and
        // getting its result.
        add.recreate();
        // Request code 1 with an empty result intent stands for the camera answer. The photo's
        // location therefore has to come from state kept across recreation, not from the result.
        shadowOf(add.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The next activity is started with the same Uri that was handed to the camera as
        // EXTRA_OUTPUT.
        assertEquals(photo, shadowOf(add.get()).getNextStartedActivityForResult().intent.getData());
    }

    /** Logs in, lets the home screen load the shop, and opens 商品管理 from its grid. */
    private GoodsManagerActivity openGoods(String mobile) {
        return fromGrid(home(mobile), 2, GoodsManagerActivity.class);
    }

    private static PullToRefreshListView pull(Activity goods) {
        // The cast is needed because the id names the pull-to-refresh wrapper, whose
        // getRefreshableView gives the inner ListView.
        return (PullToRefreshListView) goods.findViewById(R.id.listView_goods);
    }

    private static ListView rows(GoodsManagerActivity goods) {
        ListView rows = pull(goods).getRefreshableView();
        // Waits for the first goods so callers can index rows at once.
        waitFor(() -> goodsIn(rows) > 0);
        return rows;
    }

    /** Rows of the list without its header and footer. */
    private static int goodsIn(ListView rows) {
        // A full first page of 20 goods shows an adapter count of 22.
        return rows.getAdapter().getCount() - 2;
    }

    private static Good good(ListView rows, int index) {
        // Index 0 maps to adapter position 1, past the row in front of the goods.
        return (Good) rows.getItemAtPosition(index + 1);
    }

    /** Types into the spec row at the given place. */
    private static void spec(Activity activity, int row, String name, String price) {
        ListView specs = activity.findViewById(R.id.good_listView);
        // Idling the main looper lets the spec list lay out any row added by the last click.
        // getChildAt only returns rows that have been laid out and would give null for a row not
        // yet built.
        shadowOf(Looper.getMainLooper()).idle();
        View v = specs.getChildAt(row);
        ((EditText) v.findViewById(R.id.edt_good_spec)).setText(name);
        ((EditText) v.findViewById(R.id.edt_good_price)).setText(price);
    }
}
