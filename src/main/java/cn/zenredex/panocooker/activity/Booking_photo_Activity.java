/*
 * Collects a booking (a name, a shop address chosen on a separate address screen, a shoot date and
 * a contact phone) and posts it to a booking service. Tapping the address starts
 * Address_Location_Activity for a result, and onActivityResult stores the returned coordinates and
 * shows the address name. Tapping the date opens a picker that writes into the shared Calendar.
 * The check button looks up the typed author keyword and shows the match in the dialog held in ad.
 * The book button validates the form, shows the loading dialog pd and sends the fields, and a
 * successful reply stores shopId on the application's shop object before handing over to
 * BookProgressActivity.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ImageLoaderUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;
import cn.zenredex.panocooker.view.MyDatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves all four tappable views, and onClick dispatches on the view id.
 */
public class Booking_photo_Activity extends AppCompatActivity implements View.OnClickListener {
    private EditText edt_goods_name, edt_authorId;
    private Button book_ok, btn_check;
    private TextView shop_address, photo_time,tv_Id,tv_phone;
    private ImageView view2,img_delete;
    private EditText phoneNumber_edt;
    private Calendar calendar;
    private Toolbar toolbar;
    /**
     * Request code that ties the address screen's result back to onActivityResult.
     */
    private static final int ADDRESS_REQUEST = 1;
    /**
     * Coordinates from the address screen; they stay 0.0 until a result arrives and are sent
     * joined as lngLat.
     */
    private double respond_longitude, respond_latitude;
    private String respond_address_name;
    /**
     * Kept in a field so img_delete and onDestroy can cancel it; each lookup replaces it with a
     * new dialog.
     */
    private AlertDialog ad;
    private View view;
    private LoadingDialog pd;

    /**
     * initView must run before registerListener, because the listeners are set on the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_photo_);
        initView();
        initToolbar();
        registerListener();
    }


    private void registerListener() {
        photo_time.setOnClickListener(this);
        shop_address.setOnClickListener(this);
        book_ok.setOnClickListener(this);
        btn_check.setOnClickListener(this);
    }


    private void initView() {
        edt_goods_name = (EditText) findViewById(R.id.edt_goods_name);
        edt_authorId = (EditText) findViewById(R.id.edt_authorId);
        phoneNumber_edt = (EditText) findViewById(R.id.phoneNumber);
        book_ok = (Button) findViewById(R.id.book_ok);
        btn_check = (Button) findViewById(R.id.btn_check);
        shop_address = (TextView) findViewById(R.id.shop_address);
        photo_time = (TextView) findViewById(R.id.photo_time);
        calendar = Calendar.getInstance();
        // Created once and reused for every booking attempt; each reply path cancels it again.
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.setMessage("正在预约...");
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title keeps the toolbar from showing the activity label.
        setTitle("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_address:
                Intent intent = new Intent(this, Address_Location_Activity.class);
                startActivityForResult(intent, ADDRESS_REQUEST);
                break;
            case R.id.photo_time:
                MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it goes in unchanged,
                        // and keeping the date in calendar makes the next picker open on it.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        photo_time.setText(DateFormat.format("yyy-MM-dd", calendar));
                        photo_time.setTextColor(getResources().getColor(R.color.book_photo_title));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.btn_check:
                // An empty keyword is rejected locally; otherwise it is URL-encoded so spaces or
                // non-ASCII names survive the query string.
                if(edt_authorId.getText().toString().equals("")){
                    ToastUtils.toast(this,"请输入业务员姓名/手机号");
                }else {
                    Downloading.doClientGetCookie1("https://search.app.example/plugin/selectUserByKeyword?keyword=" + Uri.encode(edt_authorId.getText().toString()), this, new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A fresh layout is inflated for each lookup, and its views
                                // overwrite the fields, so they refer to the latest dialog.
                                view = LayoutInflater.from(Booking_photo_Activity.this).inflate(R.layout.check_author,null);
                                view2 = (ImageView)view.findViewById(R.id.view2);
                                img_delete = (ImageView)view.findViewById(R.id.img_delete);
                                tv_Id = (TextView)view.findViewById(R.id.tv_Id);
                                tv_phone = (TextView)view.findViewById(R.id.tv_phone);
                                ImageLoaderUtil.disPlayBig(jsonObject.getString("avatar"),view2);
                                tv_Id.setText("ID号："+jsonObject.getInt("id"));
                                // mask the middle digits of the phone number
                                if (!jsonObject.getString("mobile").equals("")){
                                    // Keeps the first three characters and everything from index
                                    // 7, so 13812345678 becomes 138****5678.
                                    tv_phone.setText(jsonObject.getString("mobile").substring(0,3)+"****"+jsonObject.getString("mobile").substring(7,jsonObject.getString("mobile").length()));
                                }else{
                                    tv_phone.setText("");
                                }
                                AlertDialog.Builder ab = new AlertDialog.Builder(Booking_photo_Activity.this);
                                ad = ab.create();
                                ad.setView(view);
                                ad.show();
                                img_delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ad.cancel();
                                    }
                                });
                            } catch (JSONException e) {
                                // Parse errors are only logged, so a malformed reply shows neither
                                // a dialog nor a message.
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailed(final String error) {
                            // The toast is posted to the UI thread, because views may only be
                            // touched there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(Booking_photo_Activity.this, error);
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.book_ok:
                // The order of checks is fixed: the four required fields first, then the phone
                // format, and only then is the request sent.
                if (isNullParams()) {
                    ToastUtils.toast(this, "预约信息未填写完全");
                } else if (!CommonUtil.isMobile(phoneNumber_edt.getText().toString())) {
                    ToastUtils.toast(this, "请输入合法手机号");
                } else {
                    pd.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("name", edt_goods_name.getText().toString().trim());
                    map.put("address", shop_address.getText().toString().trim());
                    map.put("shootTimeStart", photo_time.getText().toString().trim());
                    map.put("mobile", phoneNumber_edt.getText().toString().trim());
                    // Joined as longitude_latitude, so 116.4 and 39.9 give 116.4_39.9.
                    map.put("lngLat", respond_longitude + "_" + respond_latitude);
                    // isNullParams does not check this field, so an empty author name can be sent.
                    map.put("authorName", edt_authorId.getText().toString());
                    Downloading.doClientPostCookie("https://shop.app.example/app/reserve/reserve", map, this, new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A reply with success false carries errMsg for the user, and the
                                // form stays open so it can be corrected and sent again.
                                if (!jsonObject.getBoolean("success")) {
                                    ToastUtils.toast(Booking_photo_Activity.this, jsonObject.getString("errMsg"));
                                    pd.cancel();
                                } else {
                                    // shopId goes onto the application-wide shop object, so it
                                    // outlives this activity.
                                    MyApplication.getShop().setShopId(jsonObject.getJSONObject("data").getString("shopId"));
                                    Intent intent1 = new Intent(Booking_photo_Activity.this, BookProgressActivity.class);
                                    startActivity(intent1);
                                    // finish removes the booking form from the back stack, so Back
                                    // from the progress screen does not return to it.
                                    finish();
                                    pd.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Every failure path cancels pd, so the loading dialog does not
                                // stay up after a bad reply.
                                ToastUtils.toast(Booking_photo_Activity.this, "数据解析异常");
                                pd.cancel();
                            }
                        }

                        @Override
                        public void onFailed(final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(Booking_photo_Activity.this, error);
                                    pd.cancel();
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns true when name, address, date or phone is empty; TextUtils.isEmpty only catches
     * zero-length text, so whitespace-only input passes here.
     */
    private boolean isNullParams() {
        boolean flag;
        if (TextUtils.isEmpty(edt_goods_name.getText().toString()) || TextUtils.isEmpty(shop_address.getText().toString())
                || TextUtils.isEmpty(photo_time.getText().toString()) || TextUtils.isEmpty(phoneNumber_edt.getText().toString())) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * The View parameter matches the signature of a layout onClick handler.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int respondCode, Intent data) {
        switch (requestCode) {
            case ADDRESS_REQUEST:
                // Result code 2 marks a chosen address. Any other code leaves the earlier values
                // in place, and data is read only in this branch.
                if (respondCode == 2) {
                    // Missing extras fall back to 0.
                    respond_longitude = data.getDoubleExtra("respond_longitude", 0);
                    respond_latitude = data.getDoubleExtra("respond_latitude", 0);
                    respond_address_name = data.getStringExtra("respond_address_name");
                    Log.i("=============", respond_longitude + "" + respond_latitude);
                    shop_address.setText(respond_address_name);
                    shop_address.setTextColor(getResources().getColor(R.color.book_photo_title));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps either dialog from staying attached to the window of a destroyed
        // activity; ad is null until the first lookup succeeds.
        if (ad != null){
            ad.cancel();
        }
        if(pd != null){
            pd.cancel();
        }
    }
}
