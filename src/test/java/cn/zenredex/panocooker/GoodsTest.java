package cn.zenredex.panocooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cn.zenredex.panocooker.activity.AddGood;
import cn.zenredex.panocooker.activity.GoodDisActivity;
import cn.zenredex.panocooker.activity.GoodsManagerActivity;
import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.application.MyApplication;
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
        assertEquals(20, goodsIn(rows));
        assertEquals("东坡肉", good(rows, 0).getName());
        assertEquals("38~68", good(rows, 0).getPrice());
        // the first swipe scrolls to the end, the second pulls past it
        swipeUp(pull(goods));
        swipeUp(pull(goods));
        waitFor(() -> goodsIn(rows) == 23);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull(goods).getMode());
    }

    @Test
    public void aShopWithoutGoodsShowsTheEmptyPictureAndNoSearch() {
        GoodsManagerActivity goods = openGoods("13800000008");
        waitFor(() -> shown(goods.findViewById(R.id.img_ungoods)));
        assertFalse(shown(goods.findViewById(R.id.search)));
        assertFalse(shown(goods.findViewById(R.id.filter_edit)));
    }

    @Test
    public void searchListsMatchesOrSaysNoneAndClearingBringsAllBack() {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        EditText field = goods.findViewById(R.id.filter_edit);
        field.setText("鱼");
        click(goods, R.id.search);
        waitFor(() -> goodsIn(rows) < 20);
        for (int i = 0; i < goodsIn(rows); i++) {
            assertTrue(good(rows, i).getName().contains("鱼"));
        }
        field.setText("没有这道菜");
        click(goods, R.id.search);
        waitForToast("暂无匹配的商品");
        assertEquals(0, goodsIn(rows));
        field.setText("");
        waitFor(() -> goodsIn(rows) == 20);
    }

    @Test
    public void longPressMovesAGoodToTheTopOrDeletesIt() {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        String third = good(rows, 2).getName();
        longPress(rows, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> good(rows, 0).getName().equals(third));
        String second = good(rows, 1).getName();
        longPress(rows, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("删除成功");
        assertFalse(second.equals(good(rows, 1).getName()));
        // the server keeps both: a new visit lists the moved good first and not the deleted one
        goods.finish();
        ListView again = rows(follow(openMain(), GoodsManagerActivity.class));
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
        takePicture(add);
        ((EditText) add.findViewById(R.id.edt_good_name)).setText("桂花糕");
        spec(add, 0, "小份", "12");
        click(add, R.id.rel_add_normal);
        spec(add, 1, "大份", "20");
        click(add, R.id.tv_save);
        waitFor(add::isFinishing);
        ListView rows = rows(goods);
        waitFor(() -> "桂花糕".equals(good(rows, 0).getName()));
        assertEquals("12~20", good(rows, 0).getPrice());
        assertTrue(good(rows, 0).getThumb().contains("/upload/"));
    }

    @Test
    public void addingIsRefusedWithoutPictureNameOrCompleteSpecs() throws IOException {
        GoodsManagerActivity goods = openGoods("13800000003");
        click(goods, R.id.toolbar_icon);
        AddGood add = follow(goods, AddGood.class);
        ((EditText) add.findViewById(R.id.edt_good_name)).setText("桂花糕");
        spec(add, 0, "小份", "12");
        click(add, R.id.tv_save);
        assertEquals("请添加商品图片", ShadowToast.getTextOfLatestToast());
        takePicture(add);
        ((EditText) add.findViewById(R.id.edt_good_name)).setText("");
        click(add, R.id.tv_save);
        assertEquals("请填写商品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_good_name)).setText("桂花糕");
        spec(add, 0, "小份", "");
        click(add, R.id.tv_save);
        assertEquals("请完善规格信息", ShadowToast.getTextOfLatestToast());
        spec(add, 0, "", "12");
        click(add, R.id.tv_save);
        assertEquals("请完善规格信息", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editingAGoodStoresNameSpecsAndPictureAndUpdatesItsRow() throws IOException {
        GoodsManagerActivity goods = openGoods("13800000003");
        ListView rows = rows(goods);
        clickItem(rows, 1);
        GoodDisActivity dis = follow(goods, GoodDisActivity.class);
        EditText name = dis.findViewById(R.id.edt_good_name);
        waitFor(() -> "东坡肉".equals(name.getText().toString()));
        ListView specs = dis.findViewById(R.id.good_listView);
        waitFor(() -> specs.getChildCount() == 2);
        assertEquals("大份", ((EditText) specs.getChildAt(1).findViewById(R.id.edt_good_spec)).getText().toString());
        assertEquals("68", ((EditText) specs.getChildAt(1).findViewById(R.id.edt_good_price)).getText().toString());
        waitFor(() -> ((ImageView) dis.findViewById(R.id.img_good)).getDrawable() != null);
        name.setText("东坡肘子");
        spec(dis, 1, "大份", "78");
        takePicture(dis);
        click(dis, R.id.tv_save);
        waitFor(dis::isFinishing);
        waitFor(() -> "38~78".equals(good(rows, 0).getPrice()));
        assertEquals("东坡肘子", good(rows, 0).getName());
        assertTrue(good(rows, 0).getThumb().contains("/upload/"));
        assertEquals("东坡肘子", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("¥38~78", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_goods_price)).getText().toString());
    }

    /** Logs in, lets the home screen load the shop, and opens 商品管理 from its grid. */
    private GoodsManagerActivity openGoods(String mobile) {
        login(mobile, "123456");
        return follow(openMain(), GoodsManagerActivity.class);
    }

    private MainActivity openMain() {
        MainActivity main = open(MainActivity.class);
        waitFor(() -> MyApplication.getShop().getId() != 0);
        clickItem((GridView) main.findViewById(R.id.gridView), 2);
        return main;
    }

    private static PullToRefreshListView pull(Activity goods) {
        return (PullToRefreshListView) goods.findViewById(R.id.listView_goods);
    }

    private static ListView rows(GoodsManagerActivity goods) {
        ListView rows = pull(goods).getRefreshableView();
        waitFor(() -> goodsIn(rows) > 0);
        return rows;
    }

    /** Rows of the list without its header and footer. */
    private static int goodsIn(ListView rows) {
        return rows.getAdapter().getCount() - 2;
    }

    private static Good good(ListView rows, int index) {
        return (Good) rows.getItemAtPosition(index + 1);
    }

    /** Types into the spec row at the given place. */
    private static void spec(Activity activity, int row, String name, String price) {
        ListView specs = activity.findViewById(R.id.good_listView);
        shadowOf(Looper.getMainLooper()).idle();
        View v = specs.getChildAt(row);
        ((EditText) v.findViewById(R.id.edt_good_spec)).setText(name);
        ((EditText) v.findViewById(R.id.edt_good_price)).setText(price);
    }

    /** 拍照 from the picture dialog: the camera writes its file, then the crop hands back a bitmap. */
    private static void takePicture(Activity activity) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(activity, R.id.img_good);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    private static void longPress(ListView rows, int position) {
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
