/*
 * Drives the labels, notes and data screens of one logged-in shop against the running server and
 * checks what each list, counter and chart shows. Each list test first waits for a page of 20
 * items, pulls up for the 21st, then searches and clears the filter. It then changes data through
 * a long-press menu or the toolbar and reopens the screen to see that the server kept the change.
 * Adapter counts are written as 2 plus the item count because the pull-to-refresh list holds two
 * rows besides the items, one of them ahead of the items, which is why label() reads position
 * index + 1. The failure paths stop the server and expect the network-error toast with no looping
 * thread left behind.
 */
package cn.zenredex.panocooker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenredex.panocooker.activity.DataManagerActivity;
import cn.zenredex.panocooker.activity.LabelActivity;
import cn.zenredex.panocooker.activity.NoteManagerActivity;
import cn.zenredex.panocooker.activity.TodayPraiseActivity;
import cn.zenredex.panocooker.activity.TotalPraiseActivity;
import cn.zenredex.panocooker.entity.Label;
import cn.zenredex.panocooker.entity.Note;
import cn.zenredex.panocooker.entity.Praise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelNoteDataTest extends AppTestSupport {

    /** Robolectric's Spinner otherwise reports a setSelection at once and again at layout, twice. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared after each test so the changed spinner behaviour does not carry over into other
        // tests run in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void labelsPageSearchAndAppeal() {
        // Account 13800000003 opens the labels screen from home grid entry 5. Its first page holds
        // 20 labels, the first being 上菜很快, and one pull-up brings the 21st.
        LabelActivity labels = fromGrid(home("13800000003"), 5, LabelActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) labels.findViewById(R.id.listView_labels);
        ListView rows = pull.getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 2 + 20);
        assertEquals("上菜很快", label(rows, 0).getComment());
        pullUp(pull);
        waitFor(() -> rows.getAdapter().getCount() == 2 + 21);
        // Once the 21st label has arrived the mode must be DISABLED, so no further page can be
        // pulled.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        // the list is scrolled down: long-press its top row and choose 申诉
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The idle lets the scroll settle before the first visible position is read.
        int top = rows.getFirstVisiblePosition();
        // Requiring top > 1 makes the pressed row's adapter position differ from its child index.
        // For example, with top = 6 the test reads label(rows, 5), which is adapter position 6 but
        // is drawn as child 0, so mixing up position and child would fail.
        assertTrue(top > 1);
        longPressMenu(rows, top, 0);
        // Success is seen twice: in the Label at the pressed position and in the appeal marker of
        // child 0, the view drawn for that position.
        waitFor(() -> label(rows, top - 1).isAppeal() && shown(rows.getChildAt(0).findViewById(R.id.tv_label_appeal)));
        String appealed = label(rows, top - 1).getComment();

        // 环境 matches 2 labels and a term with no match gives a toast. The empty filter then
        // reloads only the first page of 20, not the 21 shown before.
        search(labels, "环境");
        waitFor(() -> rows.getAdapter().getCount() == 2 + 2);
        search(labels, "没有这个");
        waitForToast("暂无匹配的标签");
        type(labels, R.id.filter_edit, "");
        waitFor(() -> rows.getAdapter().getCount() == 2 + 20);

        // 价格偏贵 was appealed before: the server refuses a second appeal
        assertEquals("价格偏贵", label(rows, 2).getComment());
        // Adapter position 3 is label index 2, the 价格偏贵 row just checked.
        longPressMenu(rows, 3, 0);
        waitForToast("该标签已申诉");

        // A fresh screen reloads from the server, so the appealed label must come back at the same
        // index with its flag set.
        LabelActivity again = open(LabelActivity.class);
        ListView againRows = rows(again, R.id.listView_labels);
        waitFor(() -> againRows.getAdapter().getCount() == 2 + 20);
        assertEquals(appealed, label(againRows, top - 1).getComment());
        assertTrue(label(againRows, top - 1).isAppeal());
    }

    @Test
    public void notesPageSearchDeleteOneAndAll() {
        // Grid entry 7 opens the notes screen. rows.getChildAt(1) is the first note, because child
        // 0 is the extra row ahead of the items.
        NoteManagerActivity notes = fromGrid(home("13800000003"), 7, NoteManagerActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) notes.findViewById(R.id.listView_notes);
        ListView rows = pull.getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 2 + 20);
        View first = rows.getChildAt(1);
        assertEquals("王女士", text(first, R.id.tv_name_right));
        assertEquals("13700001111", text(first, R.id.tv_phone_right));
        assertEquals("周六晚上想订一个十人包间", text(first, R.id.tv_demand_right));
        pullUp(pull);
        waitFor(() -> rows.getAdapter().getCount() == 2 + 21);

        // 包间 matches 2 notes. After the no-match toast, the empty filter again shows only the
        // first page of 20.
        search(notes, "包间");
        waitFor(() -> rows.getAdapter().getCount() == 2 + 2);
        search(notes, "没有这个");
        waitForToast("暂无匹配的留言");
        type(notes, R.id.filter_edit, "");
        waitFor(() -> rows.getAdapter().getCount() == 2 + 20);

        // long-press 王女士, 删除, confirm
        longPressMenu(rows, 1, 0);
        confirm();
        waitForToast("删除成功");
        // Deleting 王女士 leaves 19 items and moves 李先生 up to the first item position.
        assertEquals(2 + 19, rows.getAdapter().getCount());
        assertEquals("李先生", ((Note) rows.getItemAtPosition(1)).getName());

        // The toasts shown so far are cleared, so the next wait needs a new 删除成功 from clearing all
        // rather than the one from the single delete.
        ShadowToast.reset();
        click(notes, R.id.toolbar_icon);
        confirm();
        waitForToast("删除成功");
        // A count of 2 means no items remain, only the two extra rows, and the empty-notes picture
        // is shown.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(shown(notes.findViewById(R.id.img_unnotes)));
        NoteManagerActivity again = open(NoteManagerActivity.class);
        waitFor(() -> shown(again.findViewById(R.id.img_unnotes)));
        // the emptied screen hides the clear icon; pressed anyway, it has nothing to delete
        assertTrue(!shown(again.findViewById(R.id.toolbar_icon)));
        click(again, R.id.toolbar_icon);
        waitForToast("暂无留言");
    }

    @Test
    public void failedNoteDeletesLeaveNoLoopingThread() throws InterruptedException {
        NoteManagerActivity notes = fromGrid(home("13800000003"), 7, NoteManagerActivity.class);
        ListView rows = ((PullToRefreshListView) notes.findViewById(R.id.listView_notes)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 2 + 20);
        // With the server stopped, both the single delete and the clear-all fail. The list keeps
        // all 20 notes, and no looping thread may outlive the failed requests.
        server.stop();
        longPressMenu(rows, 1, 0);
        confirm();
        waitForToast("网络连接异常，请检查网络");
        ShadowToast.reset();
        click(notes, R.id.toolbar_icon);
        confirm();
        waitForToast("网络连接异常，请检查网络");
        assertEquals(2 + 20, rows.getAdapter().getCount());
        assertNoLoopingThreadLeft();
    }

    @Test
    public void dataCountsChartAndPraiseLists() throws Exception {
        DataManagerActivity data = fromGrid(home("13800000003"), 6, DataManagerActivity.class);
        // The counts arrive asynchronously, so the wait covers the browse fields before the others
        // are read: 48 and 18 browses, 8 and 3 praises, 21 and 1 brand figures, each as total and
        // today.
        waitFor(() -> text(data, R.id.tv_total_browse).equals("48") && text(data, R.id.tv_now_browse).equals("18"));
        assertEquals("8", text(data, R.id.tv_total_praise));
        assertEquals("21", text(data, R.id.tv_total_brand));
        assertEquals("3", text(data, R.id.tv_now_praise));
        assertEquals("1", text(data, R.id.tv_now_brand));

        LineChart chart = (LineChart) data.findViewById(R.id.chart);
        LocalDate today = LocalDate.now();
        // The day view has 24 x values, one per hour. Its y values must sum to today's 18 browses,
        // with 3 of them at index 8.
        waitFor(() -> chart.getData() != null && chart.getData().getXVals().size() == 24);
        List<Entry> hours = chart.getData().getDataSets().get(0).getYVals();
        assertEquals(18, sum(hours));
        assertEquals(3, (int) hours.get(8).getVal());
        Spinner period = (Spinner) data.findViewById(R.id.spinner);
        period.setSelection(1);
        // Idling the main looper after setSelection lets the spinner's selection callback run and
        // start the reload before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The month view has one point per day of the current month, so today's point at
        // dayOfMonth - 1 carries all 18 of today's browses. On the 15th of a 30-day month, for
        // example, that is index 14 of 30 values.
        waitFor(() -> chart.getData().getXVals().size() == today.lengthOfMonth());
        List<Entry> days = chart.getData().getDataSets().get(0).getYVals();
        assertEquals(18, (int) days.get(today.getDayOfMonth() - 1).getVal());
        // The month total is kept to check the year view. That view's point for the current month,
        // at monthValue - 1 (index 2 for the third month), must equal this total.
        int month = sum(days);
        period.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> chart.getData().getXVals().size() == 12);
        assertEquals(month, (int) chart.getData().getDataSets().get(0).getYVals().get(today.getMonthValue() - 1).getVal());

        click(data, R.id.rel_totle_praise);
        // The total list must hold 8 entries, matching the 8 in its header. Today's list must hold
        // 3, the first from 小鹿.
        TotalPraiseActivity total = follow(data, TotalPraiseActivity.class);
        assertEquals("总赞 8", text(total, R.id.tv_total_praise));
        waitFor(() -> list(total, R.id.listView_total_praise).getAdapter().getCount() == 8);
        click(data, R.id.rel_now_praise);
        TodayPraiseActivity now = follow(data, TodayPraiseActivity.class);
        assertEquals("今日赞 3", text(now, R.id.tv_now_praise));
        waitFor(() -> list(now, R.id.listView_now_praise).getAdapter().getCount() == 3);
        assertEquals("小鹿", ((Praise) list(now, R.id.listView_now_praise).getItemAtPosition(0)).getNickName());

        // With the server down, reopening each praise screen with the intent it was first started
        // with must show the network error.
        server.stop();
        open(TotalPraiseActivity.class, total.getIntent());
        waitForToast("网络连接异常，请检查网络");
        ShadowToast.reset();
        open(TodayPraiseActivity.class, now.getIntent());
        waitForToast("网络连接异常，请检查网络");
        assertNoLoopingThreadLeft();
    }

    /**
     * Adds each entry's value cast to int, dropping any fraction per entry; for example, 1.0 and
     * 2.0 give 3.
     */
    private static int sum(List<Entry> entries) {
        int n = 0;
        for (Entry e : entries) {
            n += (int) e.getVal();
        }
        return n;
    }

    /**
     * Unwraps the pull-to-refresh widget to the ListView that holds the rows.
     */
    private static ListView rows(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * Label index 0 sits at adapter position 1, after the leading extra row.
     */
    private static Label label(ListView rows, int index) {
        return (Label) rows.getItemAtPosition(index + 1);
    }
}
