package cn.zenredex.panocooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.zenredex.panocooker.activity.AddExercise;
import cn.zenredex.panocooker.activity.ExerciseActivity;
import cn.zenredex.panocooker.activity.ExerciseDetailActivity;
import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Brand;
import cn.zenredex.panocooker.entity.Exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest extends AppTestSupport {

    @Test
    public void theListShowsTheShopsActivitiesAndPullingUpLoadsTheNextPage() {
        ExerciseActivity screen = openList();
        assertEquals(20, rows(screen).getCount());
        assertEquals("年夜饭预订", row(screen, 0).getName());
        assertFalse(shown(screen.findViewById(R.id.img_unexercise)));
        pullUp(screen);
        waitFor(() -> rows(screen).getCount() == 21);
        assertEquals("周末家宴八折", row(screen, 20).getName());
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull(screen).getMode());
        assertFalse(shown(screen.findViewById(R.id.img_unexercise)));
    }

    @Test
    public void searchFindsByNameOrSaysNoneAndClearingBringsAllBack() {
        ExerciseActivity screen = openList();
        search(screen, "龙井");
        waitFor(() -> rows(screen).getCount() == 1);
        assertEquals("新品龙井虾仁", row(screen, 0).getName());
        search(screen, "火锅");
        waitForToast("暂无匹配的活动");
        assertEquals(0, rows(screen).getCount());
        EditText filter = (EditText) screen.findViewById(R.id.filter_edit);
        tap(filter, filter.getWidth() - filter.getPaddingRight() - 5, filter.getHeight() / 2f);
        assertEquals("", filter.getText().toString());
        waitFor(() -> rows(screen).getCount() == 20);
    }

    @Test
    public void deletingFromTheLongPressMenuRemovesTheActivity() {
        ExerciseActivity screen = openList();
        assertTrue(pull(screen).getRefreshableView().getChildAt(1).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确认删除这条活动", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitForToast("删除成功");
        assertEquals(19, rows(screen).getCount());
        assertEquals("元旦跨年晚宴", row(screen, 0).getName());
        ExerciseActivity again = open(ExerciseActivity.class);
        waitFor(() -> rows(again).getCount() == 20 && row(again, 0).getName().equals("元旦跨年晚宴"));
    }

    @Test
    public void addingStoresTheActivityWithItsBlocksAndReloadsTheList() throws IOException {
        ExerciseActivity screen = openList();
        click(screen, R.id.toolbar_icon);
        AddExercise add = follow(screen, AddExercise.class);
        EditText title = (EditText) add.findViewById(R.id.edt_exercise_title);
        type(title, "春季新品品鉴会欢迎各位老顾客光临指导！");
        assertEquals("春季新品品鉴会欢迎各位老顾客光临指导", title.getText().toString());
        assertEquals("18/18", text(add, R.id.num));
        pickDate(add, R.id.tv_start_time, 2018, 3, 1);
        pickDate(add, R.id.tv_end_time, 2018, 3, 30);
        assertEquals("2018-04-01", text(add, R.id.tv_start_time));
        addText(add, "第一段");
        String picture = addPicture(add);
        addText(add, "不要的一段");
        addText(add, "最后一段");
        swipeDelete(add, 2);
        click(add, R.id.tv_save);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        waitFor(() -> rows(screen).getCount() == 20 && row(screen, 0).getName().equals("春季新品品鉴会欢迎各位老顾客光临指导"));
        assertEquals("2018-04-01", row(screen, 0).getStartTime());
        assertEquals(picture, row(screen, 0).getCover());
        ExerciseDetailActivity detail = openRow(screen, 0);
        assertEquals("2018-04-30", text(detail, R.id.tv_end_time));
        assertEquals(List.of("第一段", picture, "最后一段"), blocks(detail));
    }

    @Test
    public void addingIsRefusedWithoutTitleDatesOrBlocksAndWithTheEndBeforeTheStart() {
        ExerciseActivity screen = openList();
        click(screen, R.id.toolbar_icon);
        AddExercise add = follow(screen, AddExercise.class);
        refused(add, "请填写活动标题");
        type((EditText) add.findViewById(R.id.edt_exercise_title), "秋季特惠");
        pickDate(add, R.id.tv_start_time, 2018, 8, 30);
        refused(add, "请完善时间信息");
        pickDate(add, R.id.tv_end_time, 2018, 8, 1);
        refused(add, "请编辑活动内容");
        addText(add, "全场九折");
        refused(add, "结束时间不能小于开始时间");
    }

    @Test
    public void editingShowsTheActivityAndStoresChangesAndTheRowFollows() throws IOException {
        ExerciseActivity screen = openList();
        search(screen, "龙井");
        waitFor(() -> rows(screen).getCount() == 1);
        ExerciseDetailActivity detail = openRow(screen, 0);
        assertEquals("新品龙井虾仁", text(detail, R.id.title_name));
        assertEquals("新品龙井虾仁", text(detail, R.id.edt_exercise_title));
        assertEquals("2016-06-01", text(detail, R.id.tv_start_time));
        assertEquals("2016-06-15", text(detail, R.id.tv_end_time));
        assertEquals(List.of("明前龙井入菜，限量供应。", "http://127.0.0.1:" + server.getPort() + "/img/act2.png"), blocks(detail));

        EditText title = (EditText) detail.findViewById(R.id.edt_exercise_title);
        title.setText("");
        type(title, "龙井虾仁尝鲜");
        pickDate(detail, R.id.tv_end_time, 2016, 5, 30);
        swipeDelete(detail, 1);
        String picture = addPicture(detail);
        addText(detail, "每桌限点一份");
        click(detail, R.id.tv_save);
        waitForToast("保存成功");
        assertTrue(detail.isFinishing());
        waitFor(() -> row(screen, 0).getName().equals("龙井虾仁尝鲜"));
        View line = pull(screen).getRefreshableView().getChildAt(1);
        assertEquals("龙井虾仁尝鲜", ((TextView) line.findViewById(R.id.tv_exercise_name)).getText().toString());
        assertEquals("2016-06-01 至 2016-06-30", ((TextView) line.findViewById(R.id.tv_exercise_time)).getText().toString());
        assertEquals(picture, row(screen, 0).getCover());
        assertEquals(List.of("明前龙井入菜，限量供应。", picture, "每桌限点一份"), blocks(openRow(screen, 0)));
    }

    // ---- helpers ----

    /** Logs in to the online shop and opens 活动管理 from the home grid, its first page loaded. */
    private ExerciseActivity openList() {
        login("13800000003", "123456");
        MainActivity main = open(MainActivity.class);
        waitFor(() -> MyApplication.getShop() != null && MyApplication.getShop().getId() == 1003);
        clickItem((GridView) main.findViewById(R.id.gridView), 3);
        ExerciseActivity screen = follow(main, ExerciseActivity.class);
        waitFor(() -> rows(screen).getCount() > 0);
        return screen;
    }

    private static PullToRefreshListView pull(ExerciseActivity screen) {
        return (PullToRefreshListView) screen.findViewById(R.id.listView_exercise);
    }

    /** The activities shown (the list's header and footer left out). */
    private static ListAdapter rows(ExerciseActivity screen) {
        return ((HeaderViewListAdapter) pull(screen).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static Exercise row(ExerciseActivity screen, int i) {
        return (Exercise) rows(screen).getItem(i);
    }

    private static ExerciseDetailActivity openRow(ExerciseActivity screen, int i) {
        clickItem(pull(screen).getRefreshableView(), i + 1);
        ExerciseDetailActivity detail = follow(screen, ExerciseDetailActivity.class);
        waitFor(() -> !text(detail, R.id.tv_start_time).equals("开始时间"));
        return detail;
    }

    private static void search(ExerciseActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.filter_edit)).setText(name);
        click(screen, R.id.search);
    }

    /** What each block shows: a text block its text, a picture block its picture's address. */
    private static List<String> blocks(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.exercise_listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Brand b = (Brand) list.getItemAtPosition(i);
            shown.add(b.getImage().equals("") ? b.getContent() : b.getImage());
        }
        return shown;
    }

    /** Adds a text block, scrolls the blocks to it and types into it. */
    private static void addText(Activity screen, String words) {
        click(screen, R.id.btn_addText);
        ListView list = (ListView) screen.findViewById(R.id.exercise_listView);
        for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
            drag(list, list.getWidth() / 2f, list.getHeight() - 10, 0, 20 - list.getHeight());
        }
        View last = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        type((EditText) last.findViewById(R.id.edt_content), words);
    }

    /** Takes a photo with the camera, crops it and waits for the upload; returns the picture's address. */
    private static String addPicture(Activity screen) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = (ListView) screen.findViewById(R.id.exercise_listView);
        int before = list.getCount();
        click(screen, R.id.btn_addPic);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> list.getCount() == before + 1);
        return ((Brand) list.getItemAtPosition(before)).getImage();
    }

    /** Swipes the block open to the left and taps its 删除. */
    private static void swipeDelete(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.exercise_listView);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        drag(list, list.getWidth() - 20, row.getTop() + row.getHeight() / 2f, -200, 0);
        assertTrue(row.getScrollX() > 0);
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        assertTrue(delete.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date field and sets the date in the picker it opens. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refused(AddExercise add, String why) {
        ShadowToast.reset();
        click(add, R.id.tv_save);
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Types one character after another at the cursor, as the keyboard does. */
    private static void type(EditText field, String words) {
        field.requestFocus();
        for (char c : words.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list up, as a finger would, until it is at its end and the pull starts a load. */
    private static void pullUp(ExerciseActivity screen) {
        PullToRefreshListView view = pull(screen);
        for (int n = 0; n < 10 && !view.isRefreshing(); n++) {
            drag(view, view.getWidth() / 2f, view.getHeight() - 10, 0, -300);
        }
        assertTrue(view.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y), moved by (dx, dy) in ten steps and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
