/*
 * Shows shop statistics. Two requests fill six text views with all-time and today's browse, praise
 * and brand counts. Choosing an item in the spinner requests a browse list for today, this month
 * or this year. Its callback fills xstring and ystring, then sends a message to handler, which
 * builds the line chart and hides the progress bar. Tapping either praise row opens a detail
 * screen and passes the count now on display.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Data;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManagerActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private TextView tv_total_browse;
    private TextView tv_total_praise;
    private TextView tv_total_brand;
    private TextView tv_now_browse;
    private TextView tv_now_praise;
    private TextView tv_now_brand;
    private RelativeLayout rel_totle_praise;
    private RelativeLayout rel_now_praise;
    private Spinner spanner;
    private ProgressBar progressBar;
    /**
     * Time captured when the activity is created; every date in the spinner requests is built from
     * it, so it does not move forward while the screen stays open.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Chart x labels "1", "2", … and the matching y entries; the request callback appends to them
     * and the handler reads them.
     */
    private ArrayList<String> xstring = new ArrayList<>();
    private ArrayList<Entry> ystring = new ArrayList<>();
    private LineChart chart;
    /**
     * Number of points in the last browse-list reply, taken from its "count" field.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manager);

        // The lists are fields, so they are cleared before any request adds points.
        xstring.clear();
        ystring.clear();

        initToolBar();
        initView();
        afterView();
        initTotalData();
        initNowData();
        registerListener();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        tv_total_browse = (TextView) findViewById(R.id.tv_total_browse);
        tv_total_praise = (TextView) findViewById(R.id.tv_total_praise);
        tv_total_brand = (TextView) findViewById(R.id.tv_total_brand);
        tv_now_browse = (TextView) findViewById(R.id.tv_now_browse);
        tv_now_praise = (TextView) findViewById(R.id.tv_now_praise);
        tv_now_brand = (TextView) findViewById(R.id.tv_now_brand);
        rel_totle_praise = (RelativeLayout) findViewById(R.id.rel_totle_praise);
        rel_now_praise = (RelativeLayout) findViewById(R.id.rel_now_praise);
        spanner = (Spinner) findViewById(R.id.spinner);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //折线图表
        chart = (LineChart) findViewById(R.id.chart);
        // Lets the y axis follow the range of the data instead of starting at 0. The touch, drag
        // and scale switches below keep the chart static.
        chart.setStartAtZero(false);
        chart.setDrawYValues(false);
        chart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        chart.setDrawXLabels(true);
        chart.setDrawBorder(true);
        chart.setTouchEnabled(false);//触摸功能
        chart.setDragEnabled(false);//拖动
        chart.setScaleEnabled(false);//缩放
        chart.setPinchZoom(true);
        chart.setDescription("时间");
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");
        chart.setDoubleTapToZoomEnabled(true);
        chart.setHighlightIndicatorEnabled(false);
    }

    private void registerListener() {
        rel_totle_praise.setOnClickListener(this);
        rel_now_praise.setOnClickListener(this);
    }

    private void afterView() {
        toolBar_title.setText("数据管理");
        progressBar.setVisibility(View.VISIBLE);
        spanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Calendar.MONTH counts from 0, hence the +1. The parts are not zero-padded, so
                // case 0 sends year-month-day such as "…-3-5", case 1 sends only year-month, and
                // case 2 sends only the year.
                switch (i) {
                    case 0:
                        initScatterPic(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));
                        break;
                    case 1:
                        initScatterPic(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 2:
                        initScatterPic(c.get(Calendar.YEAR) + "", 1);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initTotalData() {
        String url = "https://backend.example/app/comprehensive/getcomprehensive?id=" + MyApplication.getShop().getId();
        Downloading.doClientGetCookie1(url, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("4444444444", s);
                Gson g = new Gson();
                // The whole reply is mapped onto Data, and only its browse, praise and brand
                // values are shown.
                Data temp = g.fromJson(s, Data.class);
                // Appending "" hands setText text rather than a number.
                tv_total_browse.setText(temp.getBrowse() + "");
                tv_total_praise.setText(temp.getPraise() + "");
                tv_total_brand.setText(temp.getBrand() + "");
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(DataManagerActivity.this, error);
                    }
                });
            }
        });
    }

    private void initNowData() {
        String url = "https://backend.example/app/comprehensive/getcomprehensiveByToday?shopId=" + MyApplication.getShop().getId();
        Downloading.doClientGetCookie1(url, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("22222222222", s);
                Gson g = new Gson();
                Data temp = g.fromJson(s, Data.class);
                tv_now_browse.setText(temp.getBrowse() + "");
                tv_now_praise.setText(temp.getPraise() + "");
                tv_now_brand.setText(temp.getBrand() + "");
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(DataManagerActivity.this, error);
                    }
                });
            }
        });
    }

    /**
     * Loads the browse counts for the given date and hands them to the chart.
     */
    private void initScatterPic(String s, final int c) {
        // Both lists are emptied before the request, so points from an earlier spinner choice
        // don't mix with the new ones.
        xstring.clear();
        ystring.clear();
        String url = "https://backend.example/app/comprehensive/getBrowseByList?shopId=" + MyApplication.getShop().getId() + "&type=1&date=" + s;
        Downloading.doClientGetCookie(url, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("xxxxxxxxxxxx", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // When "success" is false, the errMsg text is shown and no message is sent, so
                    // the chart and the progress bar stay as they were.
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(DataManagerActivity.this, jsonObject.getString("errMsg"));
                    } else {
                        count = jsonObject.getInt("count");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // The loop runs "count" times rather than over the array length. The point
                        // at index i gets the label i+1 and a y value parsed from its "num"
                        // string, so index 0 with num "12" becomes label "1" at y 12.0.
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            xstring.add(i + 1 + "");
                            ystring.add(new Entry(Float.parseFloat(jsonObject1.getString("num")), i));
                        }

                        // Drawing goes through handler rather than happening here; what = 1 is the
                        // only code the handler acts on.
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(DataManagerActivity.this, error);
                    }
                });
            }
        });
    }

    /**
     * Created in a field initializer with no looper given, so it is bound to the thread that
     * creates the activity, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Wraps the y entries in one data set labelled for PV traffic, styled with the
                // action-bar colour.
                LineDataSet set1 = new LineDataSet(ystring, "PV流量");

                // 虚线样式，间隔为0
                set1.enableDashedLine(10, 0, 0);

                // 设置线颜色
                set1.setColor(getResources().getColor(R.color.status_actionBar_color));
                set1.setLineWidth(3.0f);//设置线宽
                set1.setCircleColor(getResources().getColor(R.color.status_actionBar_color));//设置圆点的颜色
                set1.setCircleSize(4.0f);//设置圆点的大小

                // 创建数据集的数据对象
                ArrayList<LineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // 添加数据集

                //创建图表的数据对象
                LineData data = new LineData(xstring, dataSets);
                chart.setData(data);
                chart.invalidate();//把数据显示到图表上

                // Hidden only after a chart has been drawn, so it stays visible while the first
                // list request is pending or if that request fails.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Each row passes the praise text shown at the moment of the click, so the detail screen
        // receives whatever the view holds before the count reply has arrived.
        switch (view.getId()) {
            case R.id.rel_totle_praise:
                Intent total = new Intent(this, TotalPraiseActivity.class);
                total.putExtra("total_num", tv_total_praise.getText().toString());
                startActivity(total);
                break;
            case R.id.rel_now_praise:
                Intent today = new Intent(this, TodayPraiseActivity.class);
                today.putExtra("now_num", tv_now_praise.getText().toString());
                startActivity(today);
                break;
        }
    }

    public void goBack(View v) {
        finish();
    }
}
