/*
 * Shows a shop's goods in a list that loads more pages on pull-up, and lets the user search by
 * keyword, open a good, add one, or pin or delete one with a long press. Most state is kept in
 * static fields (the list, the views, the adapter, the paging counters, flag and id1), so the
 * static loaders and GoodReceiver can change the screen without an instance. initData and
 * selectData load page one and set currentPage to the next page to request; a pull-up runs
 * LoadAsync, which calls refresh to append that page, using flag to choose between all goods and
 * search results. onCreate must create the views and the adapter before initData runs, because
 * every loader writes to them.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.GoodsAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Good;
import cn.zenredex.panocooker.entity.Norms;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.ClearEditText;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理：加载商品列表，支持上拉加载下一页、关键字搜索、长按置顶和删除
 */
public class GoodsManagerActivity extends AppCompatActivity {
    /**
     * Counts appended pages for the scroll position set in refresh; it is reset to 1 whenever the
     * list is loaded again from page one.
     */
    private static int infoNUm;
    private Toolbar toolbar;
    private TextView tv_goods_title;
    private static PullToRefreshListView listView;
    private static LoadingDialog pd;
    private static GoodsAdapter goodAdapter;
    private ImageView img_add;
    private static ImageView img_ungoods;
    private static Context context;
    /**
     * Backing list shared with goodAdapter; adapter positions are indexes into it, so every change
     * to it is followed by notifyDataSetChanged.
     */
    private static List<Good> list = new ArrayList<>();
    /**
     * After any load this holds the next page to request, not the page just shown.
     */
    private static int currentPage;          //当前页码
    /**
     * Last submitted search text, reused by LoadAsync to request further pages of the same search.
     */
    private static String keyWord = "";
    private static ClearEditText filter_edit;
    private static TextView search;
    private static ListView actualListView;
    /**
     * Only set when a load returns goods, so an empty search result leaves the previous value in
     * place.
     */
    private static int flag;     //标识listView内容：1为全部商品，2为搜索结果
    /**
     * Kept so that a later broadcast with flags 18 can refetch this good through updateItem.
     */
    private static int id1;     //当前点击的商品id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_manager);
        // The static list outlives earlier instances of this activity, so leftover goods are
        // dropped before the adapter is bound to it.
        list.clear();
        initToolBar();
        initView();
        afterView();
        initAdapter();
        initData(context);
        // Taken after initData is called; refresh and updateSingleRow read it only after a later
        // response or broadcast.
        actualListView = listView.getRefreshableView();
        actualListView.setDividerHeight(1);
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder ab = new AlertDialog.Builder(GoodsManagerActivity.this);
                ab.setItems(new String[]{"置顶", "删除", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Positions from the refreshable view run one ahead of list
                                // indexes, so position - 1 is the pressed good.
                                Downloading.doClientGetCookie1("https://shop.example/app/goods/setSortIndexMAX?goodsId=" + list.get(position - 1).getId(), GoodsManagerActivity.this, new CallBack() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // Adding at the front shifts every item by one, so the
                                        // pressed good now sits at index position. For example,
                                        // position 3 is index 2 before the add and index 3 after
                                        // it, and that copy is removed.
                                        list.add(0, list.get(position - 1));
                                        list.remove(position);
                                        goodAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.toast(GoodsManagerActivity.this, error);
                                            }
                                        });
                                    }
                                });
                                break;
                            case 1:
                                Downloading.doClientGetCookie1("https://shop.example/app/goods/deleteGoods?id=" + list.get(position - 1).getId(), GoodsManagerActivity.this, new CallBack() {
                                    @Override
                                    public void onSuccess(String s) {
                                        ToastUtils.toast(GoodsManagerActivity.this, "删除成功");
                                        list.remove(position - 1);
                                        goodAdapter.notifyDataSetChanged();
                                        // The empty picture replaces the search box only when the
                                        // whole catalogue is shown; an emptied search result keeps
                                        // the search box so another search can be run.
                                        if (list.size() == 0 && flag == 1) {
                                            filter_edit.setVisibility(View.INVISIBLE);
                                            search.setVisibility(View.INVISIBLE);
                                            img_ungoods.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.toast(GoodsManagerActivity.this, error);
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                    }
                });
                ab.create().show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before opening the detail screen so updateItem knows which row to refresh
                // when it comes back.
                id1 = list.get(position - 1).getId();
                Intent intent = new Intent(GoodsManagerActivity.this, GoodDisActivity.class);
                intent.putExtra("id", list.get(position - 1).getId());
                startActivity(intent);
            }
        });
        //上拉加载设置
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down is never enabled here: the only modes set are PULL_FROM_END and DISABLED,
            // so this stays empty.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //开启异步任务
                new LoadAsync().execute();
            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsManagerActivity.this, AddGood.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Must run after initView, because listView is found there.
     */
    private void initAdapter() {
        goodAdapter = new GoodsAdapter(this, list);
        listView.setAdapter(goodAdapter);
    }

    /**
     * Toolbar初始化信息
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Starts paging from the first page, and shows the loading dialog that the initData
        // callbacks cancel.
        infoNUm = 1;
        context = this;
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.show();
        tv_goods_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        search = (TextView) findViewById(R.id.search);
        img_add = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
        img_ungoods = (ImageView) findViewById(R.id.img_ungoods);
        listView = (PullToRefreshListView) findViewById(R.id.listView_goods);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        // Runs on every change of text, so filterData either reloads all goods or rebinds the
        // search button to the latest text.
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为全部列表；不为空，启用搜索
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 监听事件的对View的最后处理
     */
    private void afterView() {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The arguments pick only the end (pull-up) layout, so the labels set next apply to
        // loading more and not to pull-down.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setReleaseLabel("放开加载...");
        img_add.setImageResource(R.mipmap.icon_goods_add_tb);
        tv_goods_title.setText("商品管理");
    }

    /**
     * 加载第一页商品数据
     *
     * @param context
     */
    public static void initData(Context context) {
        // Loads page one of all goods for the current shop. Every path through the callbacks
        // cancels pd, so the dialog shown in initView is always closed.
        Downloading.doClientGetCookie("https://shop.example/app/goods/getAllGoods?id=" + MyApplication.getShop().getId(), context, new CallBack() {
            @Override
            public void onSuccess(String s) {
                //将获取到的数据封装为json
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(context, jsonObject.getString("errMsg"));
                        pd.cancel();
                    } else {
                        currentPage = jsonObject.getInt("currentPage");
                        // On the last page the pull-up is switched off. For example, currentPage 1
                        // with totalPage 3 leaves it on and stores 2 as the next page to request.
                        if (currentPage == jsonObject.getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage++;
                        Gson gson = new Gson();
                        List<Good> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Good>>() {
                        }.getType());
                        // An empty first page hides the search box and shows the placeholder; the
                        // list is not cleared on this path.
                        if (temp.size() == 0) {    //判断当前页码是否有数据
                            //展示空白图片
                            search.setVisibility(View.INVISIBLE);
                            filter_edit.setVisibility(View.INVISIBLE);
                            img_ungoods.setVisibility(View.VISIBLE);
                            pd.cancel();
                        } else {
                            //为避免数据重复，先clear再添加
                            img_ungoods.setVisibility(View.INVISIBLE);
                            // Clearing first keeps goods from appearing twice when the list is
                            // reloaded from a broadcast or after the search text is cleared.
                            list.clear();
                            list.addAll(temp);
                            goodAdapter.notifyDataSetChanged();
                            flag = 1;
                            filter_edit.setVisibility(View.VISIBLE);
                            search.setVisibility(View.VISIBLE);
                            pd.cancel();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.cancel();
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.toast(context, error);
                pd.cancel();
            }

        });
    }

    /**
     * 加载下一页
     *
     * @param map
     */
    public void refresh(Map map) {
        // Posts map (shop id, pageIndex and an optional search) and appends the returned page to
        // list. It ends paging when the server reports its last page.
        Downloading.doClientPostCookie("https://shop.example/app/goods/getAllGoods", map, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                //将获取到的数据封装为json
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(context, jsonObject.getString("errMsg"));
                    } else {
                        if (jsonObject.getInt("currentPage") == jsonObject.getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        // currentPage is advanced locally, not copied from the response as in
                        // initData, so it keeps counting from the value set by the last first-page
                        // load.
                        currentPage++;
                        Gson gson = new Gson();
                        List<Good> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Good>>() {
                        }.getType());
                        if (temp != null && temp.size() > 0) {
                            //追加下一页数据
                            list.addAll(temp);
                            goodAdapter.notifyDataSetChanged();
                            // Scrolls to a row near the join of the old and new goods: the first
                            // append selects row 17, the second row 37, and so on.
                            actualListView.setSelection(infoNUm * 20 - 3);
                            infoNUm++;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(context, error);
                    }
                });
            }

        });
    }

    /**
     * 输入框文字变化时：为空则重新加载全部商品，不为空则启用搜索按钮
     */
    private void filterData(final String filterStr) {
        // Empty text resets paging and the pull-up mode, greys out and disables the search button,
        // and reloads the full list.
        if (TextUtils.isEmpty(filterStr)) {
            img_ungoods.setVisibility(View.INVISIBLE);
            currentPage = 1;
            infoNUm = 1;
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            search.setClickable(false);
            search.setTextColor(getResources().getColor(R.color.main_bottom_unhit));
            initData(context);
        } else {
            search.setClickable(true);
            search.setTextColor(getResources().getColor(R.color.status_actionBar_color));
            // A new listener is set on each keystroke, capturing filterStr, so a click always
            // searches with the text as it is at that moment.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paging is reset before the search so that LoadAsync later continues the
                    // search from page two.
                    currentPage = 1;
                    infoNUm = 1;
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    keyWord = filterStr;
                    //请求搜索数据
                    selectData(context, keyWord);
                }
            });
        }
    }

    /**
     * 请求搜索信息
     *
     * @param context
     * @param keyWord
     */
    public static void selectData(Context context, String keyWord) {
        // If encoding throws, the raw keyword is sent unchanged.
        String encodedKeyWord = keyWord;
        if (keyWord != null) {
            try {
                encodedKeyWord = URLEncoder.encode(keyWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Downloading.doClientGetCookie("https://shop.example/app/goods/getAllGoods?id=" + MyApplication.getShop().getId() + "&search=" + encodedKeyWord, context, new CallBack() {
            @Override
            public void onSuccess(String s) {
                //将获取到的数据封装为json
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(context, jsonObject.getString("errMsg"));
                    } else {
                        // Same paging rule as initData: the stored page is the server's current
                        // page plus one.
                        currentPage = jsonObject.getInt("currentPage");
                        if (currentPage == jsonObject.getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage++;
                        Gson gson = new Gson();
                        List<Good> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Good>>() {
                        }.getType());
                        //为避免数据重复，先clear再添加
                        list.clear();
                        if (temp.size() == 0) {    //判断当前页码是否有数据
                            ToastUtils.toast(context, "暂无匹配的商品");
                            goodAdapter.notifyDataSetChanged();
                        } else {
                            list.addAll(temp);
                            goodAdapter.notifyDataSetChanged();
                            //标识搜索结果
                            flag = 2;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }


    /**
     * 为使进度条能够及时取消，当该对象销毁时，如果进度条存在则取消操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pd is static and may belong to this instance, so it is cancelled here in case a request
        // is still pending when the activity is destroyed.
        if (pd != null) {
            pd.cancel();
        }
    }

    /**
     * 重新获取当前商品详情并刷新对应的单行
     */
    public static void updateItem() {
        // Refetches the good with id id1, copies its name, thumbnail and price into every matching
        // entry in list, then redraws only that row.
        Downloading.doClientGetCookie1("https://shop.example/app/goods/getGoodsDetail?id=" + id1, context, new CallBack() {
            @Override
            public void onSuccess(String s) {
                if (!s.equals("")) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        String name = jsonObject1.getString("name");
                        String image = jsonObject1.getString("thumb");
                        Gson gson = new Gson();
                        List<Norms> temp = gson.fromJson(jsonObject1.getJSONArray("norms").toString(), new TypeToken<ArrayList<Norms>>() {
                        }.getType());
                        String price;
                        // Several norms give a range made from the first and last norm prices, for
                        // example 10 and 25 become "10~25"; a single norm gives its own price.
                        if (temp.size() > 1) {
                            price = temp.get(0).getNormsPrice() + "~" + temp.get(temp.size() - 1).getNormsPrice();
                        } else {
                            price = temp.get(0).getNormsPrice();
                        }
                        //更新列表中对应商品的数据
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId() == id1) {
                                list.get(i).setName(name);
                                list.get(i).setThumb(image);
                                list.get(i).setPrice(price);
                            }
                        }
                        // Redraws just the visible row, so the list keeps its scroll position
                        // instead of being rebuilt by notifyDataSetChanged.
                        updateSingleRow(actualListView, id1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.toast(context, error);
            }
        });
    }


    /**
     * 关闭事件
     *
     * @param view
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 广播接收：flags为17时重新加载列表，为18时刷新当前商品
     */
    public static class GoodReceiver extends BroadcastReceiver {
        /**
         * Works on the static fields directly: flags 17 reload page one of all goods with paging
         * reset, flags 18 refresh the good last opened; any other value is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getFlags() == 17) {
                currentPage = 1;
                infoNUm = 1;
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                initData(context);
            } else if (intent.getFlags() == 18) {
                updateItem();
            }
        }
    }


    /**
     * 局部刷新代码
     *
     * @param listView
     * @param id       对应的item变化的id
     */
    private static void updateSingleRow(ListView listView, long id) {
        // Looks for the good only among visible rows. i is a list index, and its view position is
        // i + 1. For example, with start 5 and j 12, i = 6 checks view position 7 and reuses child
        // 2.
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();
            for (int i = Math.max(start - 1, 0); i < Math.min(j, list.size()); i++) {
                if (id == ((Good) listView.getItemAtPosition(i + 1)).getId()) {
                    View view = listView.getChildAt(i + 1 - start);
                    // Passing the existing row view lets the adapter bind the new data into that
                    // view in place.
                    goodAdapter.getView(i, view, listView);
                    return;
                }
            }
        }

    }


    /**
     * 异步加载下一页（按flag区分全部商品或搜索结果）
     */
    class LoadAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, so the one-second sleep delays only the request and not
            // the screen.
            SystemClock.sleep(1000);
            // flag picks which list is being paged: 1 asks for more of all goods, 2 repeats
            // keyWord. With any other value nothing is requested.
            if (flag == 1) {
                Map map = new HashMap();
                map.put("id", "" + MyApplication.getShop().getId());
                map.put("pageIndex", "" + currentPage);
                refresh(map);
            } else if (flag == 2) {
                Map map = new HashMap();
                map.put("id", "" + MyApplication.getShop().getId());
                map.put("pageIndex", "" + currentPage);
                map.put("search", keyWord);
                refresh(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ends the pull-up indicator once doInBackground returns.
            listView.onRefreshComplete();
        }
    }
}
