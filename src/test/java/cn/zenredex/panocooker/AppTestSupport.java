package cn.zenredex.panocooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.zenredex.panocooker.activity.MainActivity;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Shop;
import cn.zenredex.panocooker.fragment.FirstFragment;
import cn.zenredex.panocooker.httpUtil.Downloading;
import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh backend stand-in for each test, the app pointed at it, and ways to
 * wait for the app's background requests as a user waits for a screen.
 */
public abstract class AppTestSupport {
    protected ShopServer server;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static PrintStream original;

    @Before
    public void startServer() throws Exception {
        if (original == null) {
            original = System.out;
            System.setOut(new PrintStream(new TeeStream(original), true));
        }
        server = ShopServer.start(0);
        System.setProperty("panocooker.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("panocooker.server");
    }

    /** The verification code that the server printed last for this mobile. */
    protected String code(String mobile) {
        waitFor(() -> printed.toString().contains("code " + mobile + " "));
        Matcher m = Pattern.compile("code " + mobile + " (\\S+)").matcher(printed.toString());
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return last;
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The value of a field that the screen keeps to itself. */
    protected static Object field(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Fails when a thread that the app started is still running a message loop. */
    protected static void assertNoLoopingThreadLeft() throws InterruptedException {
        Thread.sleep(100);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean loop = false;
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                loop |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop");
                app |= frame.getClassName().startsWith("cn.zenredex.panocooker.");
            }
            assertTrue("still looping: " + thread.getKey(), !(loop && app));
        }
    }

    /** Logs in through the app's own login call, which stores the session cookie. */
    protected void login(String user, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("username", user);
        map.put("password", password);
        map.put("loginType", "0");
        boolean[] done = new boolean[1];
        Downloading.login("http://login.service.example", map, RuntimeEnvironment.getApplication(), new ICallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed(String e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> done[0]);
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Opens the screen that the given activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
        return open(type, next);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    // ---- the account, its home screen and the server's state ----

    /** Logs in and opens the home screen once it has loaded the account's shop. */
    protected MainActivity home(String mobile) {
        login(mobile, "123456");
        return openHome();
    }

    /** Opens the home screen and waits for its answer about the shop: the shop loaded, or none open yet. */
    protected static MainActivity openHome() {
        Shop before = MyApplication.getShop();
        FirstFragment.unOpen = false; // static: may still hold an earlier account's answer
        MainActivity main = open(MainActivity.class);
        waitFor(() -> FirstFragment.unOpen || MyApplication.getShop() != before);
        return main;
    }

    /** Taps an item of the home grid and opens the screen it starts. */
    protected static <T extends Activity> T fromGrid(MainActivity main, int item, Class<T> type) {
        clickItem((GridView) main.findViewById(R.id.gridView), item);
        return follow(main, type);
    }

    /** Asserts which screen the given activity started last, without opening it. */
    protected static void started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /** Replaces the kept session cookie with one the server no longer knows. */
    protected static void expireSession() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_cookie", Context.MODE_PRIVATE).edit().putString("cookie", "SESSION=expired").commit();
    }

    /** The session cookie the app keeps, "" when it keeps none. */
    protected static String cookie() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_cookie", Context.MODE_PRIVATE).getString("cookie", "");
    }

    /** The backend stand-in's address, as the app is pointed at it. */
    protected String serverAddress() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The backend stand-in's live data: for what only others change there (news, versions) or no screen shows. */
    protected JsonObject seed() {
        try {
            Field store = ShopServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object state = store.get(server);
            Field seed = state.getClass().getDeclaredField("seed");
            seed.setAccessible(true);
            return (JsonObject) seed.get(state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The account the backend stand-in holds for this mobile, null when it holds none. */
    protected JsonObject serverAccount(String mobile) {
        for (JsonElement account : seed().getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- fields and views ----

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the words into the screen's filter field and taps its search. */
    protected static void search(Activity screen, String words) {
        type(screen, R.id.filter_edit, words);
        click(screen, R.id.search);
    }

    /** The resource the image view's picture was made from, 0 while it shows none. */
    protected static int imageResource(Activity activity, int id) {
        Drawable picture = ((ImageView) activity.findViewById(id)).getDrawable();
        return picture == null ? 0 : shadowOf(picture).getCreatedFromResId();
    }

    /** Whether the switch shows its "on" icon. */
    protected static boolean switchOn(Activity activity, int id) {
        return imageResource(activity, id) == R.mipmap.icon_on_switch;
    }

    /** The row of a list at a position, scrolled into view. */
    protected static View visibleRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The view under v that shows this text, null when none does. */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- dialogs ----

    /** Presses 确定 on the confirmation the screen showed last. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date field and sets the date in the picker it opens. */
    protected static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row at this list position and picks the given item of the menu it opens. */
    protected static void longPressMenu(ListView rows, int position, int item) {
        assertTrue(rows.getChildAt(position - rows.getFirstVisiblePosition()).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the picture button, chooses 拍照, answers the camera with a photo of one colour, then the crop. */
    protected static void takePhoto(Activity activity, int pictureButton, int rgb) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(activity, pictureButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage photo = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                photo.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(photo, "jpg", new File(out.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff000000 | rgb);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    // ---- gestures ----

    /** A finger put down at (x, y) and lifted. */
    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y), moved by (dx, dy) in ten steps and lifted. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Drags the list up, as a finger would, until it is at its end and the pull starts a load. */
    protected static void pullUp(PullToRefreshListView view) {
        for (int n = 0; n < 20 && !view.isRefreshing(); n++) {
            drag(view, view.getWidth() / 2f, view.getHeight() - 10, 0, -300);
        }
        assertTrue(view.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a row to the left and taps the 删除 that opens. */
    protected static void swipeAndDelete(ListView list, int position) {
        View row = visibleRow(list, position);
        drag(list, list.getWidth() * 0.8f, row.getTop() + row.getHeight() / 2f, -200, 0);
        assertTrue(row.getScrollX() > 0);
        assertTrue(findText(row, "删除").performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class TeeStream extends java.io.OutputStream {
        private final PrintStream out;

        TeeStream(PrintStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) {
            out.write(b);
            synchronized (printed) {
                printed.write(b);
            }
        }
    }
}
