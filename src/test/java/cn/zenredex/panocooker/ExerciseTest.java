/*
 * Robolectric tests for a shop's activities: a paged list with search and long-press delete, an
 * add screen and a detail screen that edits. Each activity has a title, dates and an ordered list
 * of text and picture blocks. Every test logs in as 13800000003 through openList. Rows are read
 * from the adapter inside the list's header and footer wrapper, so a row index is one less than
 * its ListView position. addText, addPicture and typeOnKeyboard work the block editor as a user
 * would, and blocks reads back what each block shows so it can be compared with the server's
 * stored content.
 */
package cn.zenredex.panocooker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.zenredex.panocooker.activity.AddExercise;
import cn.zenredex.panocooker.activity.ExerciseActivity;
import cn.zenredex.panocooker.activity.ExerciseDetailActivity;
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
        // The first page holds 20 activities; a pull-up loads the one remaining, and the list then
        // turns pulling off.
        assertEquals(20, rows(screen).getCount());
        assertEquals("年夜饭预订", row(screen, 0).getName());
        assertFalse(shown(screen.findViewById(R.id.img_unexercise)));
        pullUp(pull(screen));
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
        // A search with no match empties the list and shows a toast, not the no-activities image.
        waitForToast("暂无匹配的活动");
        assertEquals(0, rows(screen).getCount());
        EditText filter = (EditText) screen.findViewById(R.id.filter_edit);
        // Tapping just inside the right padding hits the field's clear icon, which empties the
        // filter and reloads the full first page.
        tap(filter, filter.getWidth() - filter.getPaddingRight() - 5, filter.getHeight() / 2f);
        assertEquals("", filter.getText().toString());
        waitFor(() -> rows(screen).getCount() == 20);
    }

    @Test
    public void deletingFromTheLongPressMenuRemovesTheActivity() {
        ExerciseActivity screen = openList();
        // Position 1 is the first row after the header, and menu item 0 is delete.
        longPressMenu(pull(screen).getRefreshableView(), 1, 0);
        assertEquals("确认删除这条活动", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitForToast("删除成功");
        assertEquals(19, rows(screen).getCount());
        assertEquals("元旦跨年晚宴", row(screen, 0).getName());
        ExerciseActivity again = open(ExerciseActivity.class);
        // After the delete the list shows 19 rows. A fresh load fills a page of 20 again, because
        // the activity that was on the second page moves up.
        waitFor(() -> rows(again).getCount() == 20 && row(again, 0).getName().equals("元旦跨年晚宴"));
    }

    @Test
    public void addingStoresTheActivityWithItsBlocksAndReloadsTheList() throws IOException {
        ExerciseActivity screen = openList();
        click(screen, R.id.toolbar_icon);
        AddExercise add = follow(screen, AddExercise.class);
        EditText title = (EditText) add.findViewById(R.id.edt_exercise_title);
        // The 19 typed characters end with ！. The counter caps the title at 18, so the last
        // character is dropped and the counter reads 18/18.
        typeOnKeyboard(title, "春季新品品鉴会欢迎各位老顾客光临指导！");
        assertEquals("春季新品品鉴会欢迎各位老顾客光临指导", title.getText().toString());
        assertEquals("18/18", text(add, R.id.num));
        pickDate(add, R.id.tv_start_time, 2018, 3, 1);
        pickDate(add, R.id.tv_end_time, 2018, 3, 30);
        assertEquals("2018-04-01", text(add, R.id.tv_start_time));
        addText(add, "第一段");
        String picture = addPicture(add);
        addText(add, "不要的一段");
        addText(add, "最后一段");
        // Blocks are 第一段, the picture and 不要的一段 before 最后一段 is added; deleting index 2 removes
        // 不要的一段.
        swipeAndDelete(blockList(add), 2);
        click(add, R.id.tv_save);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        // Saving finishes the add screen, and the list reloads with the new activity first; its
        // cover is its picture block's address.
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
        typeOnKeyboard((EditText) add.findViewById(R.id.edt_exercise_title), "秋季特惠");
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
        assertEquals(List.of("明前龙井入菜，限量供应。", serverAddress() + "/img/act2.png"), blocks(detail));

        EditText title = (EditText) detail.findViewById(R.id.edt_exercise_title);
        title.setText("");
        typeOnKeyboard(title, "龙井虾仁尝鲜");
        // Zero-based month 5 sets the end to 2016-06-30. Index 1 first removes the stored picture,
        // then removes the text block just added.
        pickDate(detail, R.id.tv_end_time, 2016, 5, 30);
        swipeAndDelete(blockList(detail), 1);
        addText(detail, "不要的一段");
        swipeAndDelete(blockList(detail), 1);
        String picture = addPicture(detail);
        addText(detail, "每桌限点一份");
        click(detail, R.id.tv_save);
        waitForToast("保存成功");
        assertTrue(detail.isFinishing());
        waitFor(() -> row(screen, 0).getName().equals("龙井虾仁尝鲜"));
        // Child 0 of the ListView is the header, so the first row's view is child 1.
        View line = pull(screen).getRefreshableView().getChildAt(1);
        assertEquals("龙井虾仁尝鲜", text(line, R.id.tv_exercise_name));
        assertEquals("2016-06-01 至 2016-06-30", text(line, R.id.tv_exercise_time));
        assertEquals(picture, row(screen, 0).getCover());
        ExerciseDetailActivity again = openRow(screen, 0);
        assertEquals(List.of("明前龙井入菜，限量供应。", picture, "每桌限点一份"), blocks(again));
        // With the server down, saving gives the network toast and the saving dialog closes.
        server.stop();
        click(again, R.id.tv_save);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addingKeepsTheBlockOrderAndDropsWhatAnUnsavedVisitLeftAndFailuresCloseTheDialogs() throws IOException {
        ExerciseActivity screen = openList();
        click(screen, R.id.toolbar_icon);
        // This add screen is left unsaved; its block must not turn up in the next add screen that
        // opens.
        addText(follow(screen, AddExercise.class), "没保存的一段");
        AddExercise add = fill(screen, "周年庆");
        addText(add, "一");
        addText(add, "二");
        addText(add, "三");
        swipeAndDelete(blockList(add), 0);
        // Deleting index 0 twice removes 一 and then 二, so only 三 and 四 remain, and the server
        // stores exactly two content entries.
        swipeAndDelete(blockList(add), 0);
        addText(add, "四");
        click(add, R.id.tv_save);
        waitForToast("保存成功");
        waitFor(() -> rows(screen).getCount() == 20 && row(screen, 0).getName().equals("周年庆"));
        assertEquals(List.of("三", "四"), blocks(openRow(screen, 0)));
        for (JsonElement a : serverAccount("13800000003").getAsJsonObject("shop").getAsJsonArray("activities")) {
            if (a.getAsJsonObject().get("name").getAsString().equals("周年庆")) {
                assertEquals(2, a.getAsJsonObject().getAsJsonArray("content").size());
            }
        }

        // an answer without the list's pages, as an expired session gets
        expireSession();
        // After the session expires, the list answer lacks its pages; the test only waits for the
        // loading dialog to close before going on.
        open(ExerciseActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        AddExercise failing = fill(screen, "周年庆");
        server.stop();
        takePhoto(failing, R.id.btn_addPic, 0x88aa66);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears the upload-failure toast so that the save failure has to raise its own toast.
        ShadowToast.reset();
        addText(failing, "一");
        click(failing, R.id.tv_save);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    /** Logs in to the online shop and opens 活动管理 from the home grid, its first page loaded. */
    private ExerciseActivity openList() {
        ExerciseActivity screen = fromGrid(home("13800000003"), 3, ExerciseActivity.class);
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
        // Adds one to skip the header. The wait ends when the start date replaces the placeholder
        // 开始时间, which shows that the activity has loaded.
        clickItem(pull(screen).getRefreshableView(), i + 1);
        ExerciseDetailActivity detail = follow(screen, ExerciseDetailActivity.class);
        waitFor(() -> !text(detail, R.id.tv_start_time).equals("开始时间"));
        return detail;
    }

    private static ListView blockList(Activity screen) {
        return (ListView) screen.findViewById(R.id.exercise_listView);
    }

    /** What each block shows: a text block its text, a picture block its picture's address. */
    private static List<String> blocks(Activity screen) {
        ListView list = blockList(screen);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Brand b = (Brand) list.getItemAtPosition(i);
            // A text block has an empty image, so its text is shown; any other block is a picture
            // and its address is shown.
            shown.add(b.getImage().equals("") ? b.getContent() : b.getImage());
        }
        return shown;
    }

    /** Adds a text block, scrolls the blocks to it and types into it. */
    private static void addText(Activity screen, String words) {
        click(screen, R.id.btn_addText);
        ListView list = blockList(screen);
        // At most ten drags scroll the new last block into view. The child index subtracts the
        // first visible position, because the ListView holds views only for visible rows.
        for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
            drag(list, list.getWidth() / 2f, list.getHeight() - 10, 0, 20 - list.getHeight());
        }
        View last = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        typeOnKeyboard((EditText) last.findViewById(R.id.edt_content), words);
    }

    /** Takes a photo with the camera, crops it and waits for the upload; returns the picture's address. */
    private static String addPicture(Activity screen) throws IOException {
        ListView list = blockList(screen);
        int before = list.getCount();
        takePhoto(screen, R.id.btn_addPic, 0x88aa66);
        // The new block appears only after the cropped photo uploads, and it lands at the old
        // count, so its image is the uploaded address.
        waitFor(() -> list.getCount() == before + 1);
        return ((Brand) list.getItemAtPosition(before)).getImage();
    }

    /** Opens 添加活动 and gives it a title and dates. */
    private static AddExercise fill(ExerciseActivity screen, String title) {
        click(screen, R.id.toolbar_icon);
        AddExercise add = follow(screen, AddExercise.class);
        typeOnKeyboard((EditText) add.findViewById(R.id.edt_exercise_title), title);
        pickDate(add, R.id.tv_start_time, 2018, 3, 1);
        pickDate(add, R.id.tv_end_time, 2018, 3, 30);
        return add;
    }

    private static void refused(AddExercise add, String why) {
        // The save check reads the toast at once, so an earlier toast must be cleared for it not
        // to be taken as this refusal.
        ShadowToast.reset();
        click(add, R.id.tv_save);
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Types one character after another at the cursor, as the keyboard does. */
    private static void typeOnKeyboard(EditText field, String words) {
        // Inserting one character at a time at the cursor runs the field's input filters and text
        // watchers for each character, so the 18-character limit applies. Idling the main looper
        // then runs the work they posted.
        field.requestFocus();
        for (char c : words.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
