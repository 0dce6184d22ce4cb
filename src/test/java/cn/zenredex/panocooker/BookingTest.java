/*
 * Robolectric tests for booking a panorama shoot. They cover the booking form, the map screen that
 * picks the shop address and hands it back as an activity result, and the progress screen shown at
 * each production stage. Assertions check both the views and the account's shop record on the
 * server, read through serverAccount. The private helpers chain together: bookingItem opens the
 * home grid entry, progress waits for its loading dialog, openAddress and confirmAddress carry the
 * address request and its answer between the two screens, and deviceAt sets the location the
 * device reports. Tests that stop the server do so last, because every later request in that test
 * fails.
 */
package cn.zenredex.panocooker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import cn.zenredex.panocooker.activity.Address_Location_Activity;
import cn.zenredex.panocooker.activity.BookProgressActivity;
import cn.zenredex.panocooker.activity.Booking_photo_Activity;
import cn.zenredex.panocooker.activity.RefuseActivity;
import cn.zenredex.panocooker.activity.Scene_preview_Activity;
import cn.zenredex.panocooker.application.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestSupport {

    /**
     * Installs a GPS fix as the last known location of the shadowed LocationManager. The tests
     * call it before opening the address screen, so that screen starts from this point and
     * reverse-geocodes it.
     */
    private static void deviceAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Home screen of the account, its shop loaded, then the grid item 预约拍摄. */
    private <T extends android.app.Activity> T bookingItem(String mobile, Class<T> next) {
        // The same grid item leads to the booking form for an account with no shop yet and to the
        // progress screen for the others, so the caller names the activity class it expects.
        return fromGrid(home(mobile), 8, next);
    }

    private BookProgressActivity progress(String mobile) {
        BookProgressActivity p = bookingItem(mobile, BookProgressActivity.class);
        // The progress screen loads its stage behind a dialog; returning before that dialog closes
        // would let a test read views that are not yet set.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return p;
    }

    /** Opens the address screen from the booking screen; returns it with the booking screen's request. */
    private static ShadowActivity.IntentForResult openAddress(Booking_photo_Activity booking) {
        click(booking, R.id.shop_address);
        // Taking the recorded start consumes it, and the returned request keeps the request code
        // that receiveResult needs to route the answer back to the booking screen.
        ShadowActivity.IntentForResult request = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(Address_Location_Activity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /**
     * Robolectric does not pass results between activities by itself. The OK button must finish
     * the map screen, and then that screen's result code and intent are delivered to the booking
     * screen as its activity result.
     */
    private static void confirmAddress(Booking_photo_Activity booking, ShadowActivity.IntentForResult request, Address_Location_Activity map) {
        click(map, R.id.btn_address_ok);
        assertTrue(map.isFinishing());
        shadowOf(booking).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /**
     * Compares within 1e-6 degrees, about a tenth of a metre, because coordinates pass through map
     * projection and floating-point arithmetic.
     */
    private static boolean at(LatLng p, double lat, double lng) {
        return Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lng) < 1e-6;
    }

    /** The shop the server holds for the account (read from the stand-in's state). */
    private JsonObject serverShop(String mobile) {
        // Returns null when the account has no shop member, because JsonObject.get yields null for
        // a missing key; the refusal test depends on this.
        return serverAccount(mobile).getAsJsonObject("shop");
    }

    @Test
    public void bookingAShootStoresItAndShowsStageOne() {
        Booking_photo_Activity booking = bookingItem("13800000001", Booking_photo_Activity.class);
        // The form needs a shop name, a salesman checked by name or mobile, a date, an address and
        // a contact mobile; each is filled in turn before book_ok.
        type(booking, R.id.edt_goods_name, "湖畔小馆");
        type(booking, R.id.edt_authorId, "13911112222");
        click(booking, R.id.btn_check);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        // Looking up 13911112222 returns salesman 9001, and the card masks the phone to its first
        // three and last four digits, giving 139****2222.
        assertEquals("ID号：9001", ((TextView) card.findViewById(R.id.tv_Id)).getText().toString());
        assertEquals("139****2222", ((TextView) card.findViewById(R.id.tv_phone)).getText().toString());
        // The avatar loads after the card appears, so the test waits for a drawable before it
        // closes the card.
        waitFor(() -> ((ImageView) card.findViewById(R.id.view2)).getDrawable() != null);
        card.findViewById(R.id.img_delete).performClick();
        assertFalse(card.isShowing());

        // The month argument is zero-based: 2030, 4, 20 is shown as 2030-05-20.
        pickDate(booking, R.id.photo_time, 2030, 4, 20);
        assertEquals("2030-05-20", text(booking, R.id.photo_time));

        // The fix 30.2774, 120.14 reverse-geocodes to 西湖区文三路100号. On confirmation the booking
        // field gets the city 杭州市 put in front of that address.
        deviceAt(30.2774, 120.14);
        ShadowActivity.IntentForResult request = openAddress(booking);
        Address_Location_Activity map = open(Address_Location_Activity.class, request.intent);
        waitFor(() -> text(map, R.id.edt_map_address).equals("西湖区文三路100号"));
        confirmAddress(booking, request, map);
        assertEquals("杭州市西湖区文三路100号", text(booking, R.id.shop_address));

        type(booking, R.id.phoneNumber, "13712345678");
        // A successful booking finishes the form and opens the progress screen, which shows the
        // waiting-for-audit icon.
        click(booking, R.id.book_ok);
        waitFor(booking::isFinishing);
        BookProgressActivity progress = follow(booking, BookProgressActivity.class);
        waitFor(() -> shown(progress.findViewById(R.id.tv_tip)));
        assertEquals(R.mipmap.icon_wait_audit, imageResource(progress, R.id.img_book_pro));

        JsonObject shop = serverShop("13800000001");
        assertEquals(1, shop.get("stageId").getAsInt());
        assertEquals("湖畔小馆", shop.get("name").getAsString());
        assertEquals("杭州市西湖区文三路100号", shop.get("address").getAsString());
        assertEquals("2030-05-20", shop.get("shootTimeStart").getAsString());
        assertEquals("13712345678", shop.get("tel").getAsString());
        // The server stores the point as longitude then latitude joined by an underscore:
        // 120.14_30.2774.
        assertEquals("120.14_30.2774", shop.get("lngLat").getAsString());
        assertEquals(9001, shop.get("salesmanId").getAsInt());
        // The shop id cached in MyApplication must match the one the server assigned, since later
        // screens use the cached shop.
        assertEquals(shop.get("shopId").getAsString(), MyApplication.getShop().getShopId());
    }

    @Test
    public void bookingRefusesAMissingSalesmanOrFieldAndABadMobile() {
        Booking_photo_Activity booking = bookingItem("13800000001", Booking_photo_Activity.class);
        click(booking, R.id.btn_check);
        assertEquals("请输入业务员姓名/手机号", ShadowToast.getTextOfLatestToast());
        type(booking, R.id.edt_authorId, "王五");
        click(booking, R.id.btn_check);
        waitForToast("未找到该业务员");

        type(booking, R.id.edt_goods_name, "湖畔小馆");
        type(booking, R.id.phoneNumber, "12345");
        click(booking, R.id.book_ok);
        // With no date or address, the form is refused as incomplete before the mobile number is
        // looked at.
        assertEquals("预约信息未填写完全", ShadowToast.getTextOfLatestToast());
        pickDate(booking, R.id.photo_time, 2030, 4, 20);
        ShadowActivity.IntentForResult request = openAddress(booking);
        // No location is set here; the address is confirmed only so that the form becomes
        // complete.
        confirmAddress(booking, request, open(Address_Location_Activity.class, request.intent));
        click(booking, R.id.book_ok);
        // Once every field is filled, 12345 is refused as an invalid mobile, the form stays open
        // and the server holds no shop.
        assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(booking.isFinishing());
        assertEquals(null, serverShop("13800000001"));

        // With the server stopped, the booking fails with the network toast. The loading dialog
        // must still close and the form must stay open so the owner can retry.
        server.stop();
        type(booking, R.id.phoneNumber, "13712345678");
        click(booking, R.id.book_ok);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(booking.isFinishing());
    }

    private static void search(Address_Location_Activity map, String city, String address) {
        type(map, R.id.edt_city, city);
        type(map, R.id.edt_map_address, address);
        // Pressing Enter in the address field starts a geocode search of that address within the
        // typed city.
        map.findViewById(R.id.edt_map_address).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void pickingTheAddressOnTheMapReturnsItToTheBooking() {
        Booking_photo_Activity booking = bookingItem("13800000001", Booking_photo_Activity.class);
        ShadowActivity.IntentForResult request = openAddress(booking);
        Address_Location_Activity map = open(Address_Location_Activity.class, request.intent);
        MapView view = map.findViewById(R.id.baiDuMv);
        BaiduMap baidu = view.getMap();
        search(map, "杭州", "未知路9号");
        // An address that cannot be found gives a toast and leaves the map with no marker.
        waitForToast("抱歉，未能找到结果");
        assertTrue(baidu.getMarkers().isEmpty());

        search(map, "杭州市", "文三路100号");
        // A found address puts exactly one marker there and centres the camera on it.
        waitFor(() -> baidu.getMarkers().size() == 1);
        assertTrue(at(baidu.getMarkers().get(0).getPosition(), 30.2774, 120.14));
        assertTrue(at(baidu.getMapStatus().target, 30.2774, 120.14));

        // At zoom 16 a pixel is about 0.00002 degrees: 100 pixels east is nearest 文三路200号.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // A tap moves the marker and the camera to the tapped point and reverse-geocodes it. The
        // city field gets 杭州, without 市.
        tap(view, cx + 100, cy);
        waitFor(() -> text(map, R.id.edt_map_address).equals("西湖区文三路200号"));
        assertEquals("杭州", text(map, R.id.edt_city));
        LatLng tapped = baidu.getMarkers().get(0).getPosition();
        // 100 pixels at about 0.00002 degrees each is about 0.002 degrees east of 120.14, near
        // 120.142; the bounds leave room for projection, and the latitude must not change.
        assertTrue(tapped.longitude > 120.1415 && tapped.longitude < 120.143 && Math.abs(tapped.latitude - 30.2774) < 1e-6);
        assertTrue(at(baidu.getMapStatus().target, tapped.latitude, tapped.longitude));

        drag(view, cx, cy - 5, -100, 100);
        waitFor(() -> text(map, R.id.edt_map_address).equals("西湖区学院路50号"));
        LatLng dragged = baidu.getMarkers().get(0).getPosition();
        assertTrue(dragged.longitude < tapped.longitude && dragged.latitude < tapped.latitude);

        confirmAddress(booking, request, map);
        Intent result = shadowOf(map).getResultIntent();
        // The result carries the dragged point in respond_longitude and respond_latitude; the
        // booking field shows the new address with 杭州市 in front.
        assertEquals(dragged.longitude, result.getDoubleExtra("respond_longitude", 0), 1e-6);
        assertEquals(dragged.latitude, result.getDoubleExtra("respond_latitude", 0), 1e-6);
        assertEquals("杭州市西湖区学院路50号", text(booking, R.id.shop_address));

        // an address without 市, then a device writing decimals with a comma
        deviceAt(22.28, 114.159);
        // Reopening with the same request starts from the Hong Kong fix. That address has no 市, so
        // the city field stays empty.
        Address_Location_Activity hk = open(Address_Location_Activity.class, request.intent);
        waitFor(() -> text(hk, R.id.edt_map_address).equals("香港特别行政区中西区皇后大道中1号"));
        assertEquals("", text(hk, R.id.edt_city));
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the longitude stored in
        // MyApplication must still come out as 114.159. The finally block restores the locale so
        // that other tests see the default.
        Locale.setDefault(Locale.GERMANY);
        try {
            Address_Location_Activity de = open(Address_Location_Activity.class, request.intent);
            waitFor(() -> text(de, R.id.edt_map_address).length() > 0);
            assertEquals(114.159, MyApplication.getRespond_longitude(), 1e-6);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void eachProductionStageShowsAsLaidOut() {
        // Each account is set up at a different stage, and the assertions check which icon, tip
        // and button rows that stage shows.
        BookProgressActivity p = progress("13800000005");
        assertEquals(R.mipmap.icon_wait_phone, imageResource(p, R.id.img_book_pro));
        assertTrue(shown(p.findViewById(R.id.rel_tip)));
        assertEquals("ID：7001", text(p, R.id.tv_authorId));
        waitFor(() -> ((ImageView) p.findViewById(R.id.view)).getDrawable() != null);

        BookProgressActivity p3 = progress("13800000006");
        assertEquals(R.mipmap.icon_photo_doing, imageResource(p3, R.id.img_book_pro));
        assertEquals("ID：7002", text(p3, R.id.tv_authorId));
        assertFalse(shown(p3.findViewById(R.id.refuse)));

        BookProgressActivity p5 = progress("13800000003");
        assertEquals(R.mipmap.icon_end, imageResource(p5, R.id.img_book_pro));
        // The assertions keep each ID label exactly as the screen lays it out, ASCII colon here
        // and full-width colon on the earlier stages.
        assertEquals("ID:7001", text(p5, R.id.tv_authorId));
        assertEquals("为您制作的全景已上线", text(p5, R.id.tv_pro_tip));

        BookProgressActivity done = progress("13800000004");
        assertEquals("为您制作的订单已经完成", text(done, R.id.tv_pro_tip));

        BookProgressActivity p4 = progress("13800000007");
        assertTrue(shown(p4.findViewById(R.id.lnt_wait_check)));
        assertFalse(shown(p4.findViewById(R.id.lnt_drop_line)));

        BookProgressActivity p7 = progress("13800000008");
        assertEquals("希望将作品下线", text(p7, R.id.tv_pro_tip));
        assertTrue(shown(p7.findViewById(R.id.lnt_drop_line)));
        assertFalse(shown(p7.findViewById(R.id.lnt_wait_check)));

        // Opening the progress screen with the server down gives the network toast, and the
        // loading dialog closes.
        server.stop();
        open(BookProgressActivity.class);
        waitForToast("网络连接异常，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void atStageFourTheOwnerPreviewsAndAgrees() {
        BookProgressActivity p = progress("13800000007");
        click(p, R.id.btn_preview);
        // The preview screen must be started with the flags value exactly 1.
        assertEquals(1, follow(p, Scene_preview_Activity.class).getIntent().getFlags());
        click(p, R.id.btn_agree);
        // Agreeing moves the shop to stage 5 on the server, and the screen updates in place to the
        // online tip and end icon.
        waitFor(() -> text(p, R.id.tv_pro_tip).equals("为您制作的全景已上线"));
        assertEquals(R.mipmap.icon_end, imageResource(p, R.id.img_book_pro));
        assertFalse(shown(p.findViewById(R.id.lnt_wait_check)));
        assertEquals(5, serverShop("13800000007").get("stageId").getAsInt());
    }

    @Test
    public void atStageFourARefusalSendsTheShootBackWithItsReason() {
        BookProgressActivity p = progress("13800000007");
        click(p, R.id.tv_refuse);
        RefuseActivity refuse = follow(p, RefuseActivity.class);
        type(refuse, R.id.edt_suggest, "画面偏暗，请重拍");
        // refuse is invoked directly as the click handler, with a null view.
        refuse.refuse(null);
        waitFor(refuse::isFinishing);

        // Reopening reads the new state from the server: the shoot is back at the photographing
        // stage, and the refuse button shows the saved reason.
        BookProgressActivity again = progress("13800000007");
        assertEquals(R.mipmap.icon_photo_doing, imageResource(again, R.id.img_book_pro));
        click(again, R.id.refuse);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("画面偏暗，请重拍", ((TextView) reason.findViewById(R.id.tv_rfContent)).getText().toString());
    }

    @Test
    public void atStageSevenTheOwnerAgreesToGoOffline() {
        BookProgressActivity p = progress("13800000008");
        click(p, R.id.btn_drop_line);
        // Agreeing to go offline marks the shop complete on the server and hides the offline
        // buttons.
        waitFor(() -> text(p, R.id.tv_pro_tip).equals("为您制作的订单已经完成"));
        assertFalse(shown(p.findViewById(R.id.lnt_drop_line)));
        assertTrue(serverShop("13800000008").get("isComplete").getAsBoolean());
    }

    @Test
    public void atStageSevenARefusalSendsItsReason() {
        BookProgressActivity p = progress("13800000008");
        click(p, R.id.btn_refuse);
        RefuseActivity refuse = follow(p, RefuseActivity.class);
        // At this stage the refusal screen asks for a reason against going offline, and the reason
        // is stored as offlineRefusal.
        assertEquals("请输入拒绝作品下线的理由", ((EditText) refuse.findViewById(R.id.edt_suggest)).getHint().toString());
        type(refuse, R.id.edt_suggest, "活动期间请保留 & 五一后再议");
        refuse.refuse(null);
        waitFor(refuse::isFinishing);
        // The reason must arrive whole, with its & and spaces, not cut short or escaped.
        assertEquals("活动期间请保留 & 五一后再议", serverShop("13800000008").get("offlineRefusal").getAsString());
    }
}
