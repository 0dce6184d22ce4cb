/*
 * Shows a shop's list of activities loaded page by page from the server, with pull-up paging, a
 * name search, tap-to-open details, long-press delete, and a broadcast receiver that reloads or
 * patches the list. Most state is static, so the static loaders and the nested receiver share the
 * same list, adapter, views and paging counters as the live activity. initData loads the
 * unfiltered first page and sets flag to 1, and selectData loads a filtered first page and sets
 * flag to 2. LoadAsync later reads flag, current and keyWord to ask refresh for the next page with
 * matching parameters. After each successful parse, current holds the next page to request, and
 * pull-up is disabled once the returned page equals totalPage.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.ExerciseAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Brand;
import cn.zenredex.panocooker.entity.Exercise;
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

public class ExerciseActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private TextView tv_goods_title;
    private static ExerciseAdapter exerciseAdapter;

    private static PullToRefreshListView listView;
    private static ListView actualListView;
    /**
     * Backing list shared with the adapter; being static it outlives an activity instance, which
     * is why onCreate clears it.
     */
    private static List<Exercise> list = new ArrayList<Exercise>();
    private static LoadingDialog pd;
    /**
     * Number of the next page append made by refresh, starting at 1; it picks the row to scroll to
     * after each append.
     */
    private static int infoNUm;

    //下一次要加载的页码
    private static int current;
    private ImageView img_add;
    /**
     * Id of the last tapped activity; the receiver refetches this one item to update its row.
     */
    private static int id1;
    private static ImageView img_unexercise;
    /**
     * Records which loader last filled the list: 1 after a non-empty unfiltered load, 2 after a
     * non-empty search, 0 if neither has run in this process.
     */
    private static int flag;
    private static ClearEditText filter_edit;
    private static TextView search;
    /**
     * Search text captured when the search button is clicked; refresh pages send it as the name
     * parameter.
     */
    private String keyWord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        // Drops rows left in the static list by an earlier instance before the new adapter is
        // built on it.
        list.clear();

        // Order matters: initView finds the views and sets context, which afterView, initAdapter
        // and initData all use.
        initToolBar();
        initView();
        afterView();
        initAdapter();
        initData(context);
        actualListView = listView.getRefreshableView();
        actualListView.setDividerHeight(1);
        registerForContextMenu(actualListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions reported by the pull-to-refresh list are one higher than indexes into
                // list, hence position - 1.
                id1 = list.get(position - 1).getId();
                Intent intent = new Intent(ExerciseActivity.this, ExerciseDetailActivity.class);
                intent.putExtra("name", list.get(position - 1).getName());
                intent.putExtra("id", list.get(position - 1).getId());
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pull-up does anything; pull-down is never enabled because afterView sets
                // PULL_FROM_END.
                new LoadAsync().execute();
            }

        });

        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExerciseActivity.this, AddExercise.class);
                startActivity(intent);
            }
        });

    }

    //请求初始化值列表
    private static void initData(final Context context) {

        final String url = "https://shop.example/app/getActivityList";
        // The unfiltered request has no query parameters and does not check a success field before
        // reading pagination and data.
        Downloading.doClientGetCookie(url, context, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // current becomes the page just returned and is then incremented; for example
                    // current 1 with totalPage 3 leaves pull-up on and current 2, while totalPage
                    // 1 disables pull-up.
                    current = jsonObject.getJSONObject("pagination").getInt("current");
                    if (current == jsonObject.getJSONObject("pagination").getInt("totalPage")) {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    current++;

                    Gson gson = new Gson();
                    List<Exercise> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Exercise>>() {
                    }.getType());


                    // An empty first page shows the placeholder image and hides the filter box and
                    // search button; the dialog is cancelled on this path, the other branch, a
                    // JSON error and a failure alike.
                    if (temp.size() == 0) {
                        img_unexercise.setVisibility(View.VISIBLE);
                        filter_edit.setVisibility(View.INVISIBLE);
                        search.setVisibility(View.INVISIBLE);
                        pd.cancel();
                    } else {
                        img_unexercise.setVisibility(View.INVISIBLE);

                        list.clear();
                        list.addAll(temp);
                        exerciseAdapter.notifyDataSetChanged();
                        // Marks the list as unfiltered so later pull-up pages are requested
                        // without a name.
                        flag = 1;
                        filter_edit.setVisibility(View.VISIBLE);
                        search.setVisibility(View.VISIBLE);
                        pd.cancel();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.cancel();
                }

            }

            @Override
            public void onFailed(final String error) {
                ToastUtils.toast(context, error);
                pd.cancel();


            }
        });

    }

    private void initAdapter() {
        exerciseAdapter = new ExerciseAdapter(this, list);
        listView.setAdapter(exerciseAdapter);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        infoNUm = 1;
        context = this;
        tv_goods_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        img_add = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);

        search = (TextView) findViewById(R.id.search);

        listView = (PullToRefreshListView) findViewById(R.id.listView_exercise);

        img_unexercise = (ImageView) findViewById(R.id.img_unexercise);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);


        // The loading dialog opens here and stays up until initData's callback cancels it.
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.show();

        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke, so clearing the box reloads the full list at once.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void afterView() {
        // Only pulling from the bottom is allowed; initData and the other loaders switch it to
        // DISABLED on the last page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setReleaseLabel("放开加载...");

        img_add.setImageResource(R.mipmap.icon_goods_add_tb);

        tv_goods_title.setText("活动管理");

    }

    //过滤框内容变化时：为空则重新加载全部，否则启用搜索按钮
    private void filterData(final String filterStr) {
        // Empty text resets paging to page 1, greys out and disables the search button, and
        // reloads the unfiltered list.
        if (TextUtils.isEmpty(filterStr)) {
            img_unexercise.setVisibility(View.INVISIBLE);
            current = 1;
            infoNUm = 1;
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            search.setClickable(false);
            search.setTextColor(getResources().getColor(R.color.main_bottom_unhit));

            initData(context);
        } else {
            search.setClickable(true);
            search.setTextColor(getResources().getColor(R.color.status_actionBar_color));

            // A new listener replaces the old one on each change, so a click searches for the text
            // as it was at the last change.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = 1;
                    infoNUm = 1;
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    //用name参数来过滤信息
                    keyWord = filterStr;
                    selectData(context, keyWord);
                }
            });
        }
    }

    //在模糊查询的时候使用的加载数据的方法
    public static void selectData(final Context context, String keyWord) {
        // If UTF-8 encoding throws, the raw keyword is sent unencoded.
        String encodedKeyWord = keyWord;
        if (keyWord != null) {
            try {
                encodedKeyWord = URLEncoder.encode(keyWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        final String url = "https://shop.example/app/getActivityList?id=" + MyApplication.getShop().getId() + "&name=" + encodedKeyWord;
        Downloading.doClientGetCookie(url, context, new CallBack() {
            @Override
            public void onSuccess(String s) {

                Log.i("ccccccccc", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Unlike initData, a false success field only shows errMsg and leaves the list
                    // untouched.
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(context, jsonObject.getString("errMsg"));
                    } else {
                        current = jsonObject.getJSONObject("pagination").getInt("current");
                        if (current == jsonObject.getJSONObject("pagination").getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        current++;
                        Gson gson = new Gson();
                        List<Exercise> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Exercise>>() {
                        }.getType());
                        // The list is cleared before the empty check, so a search with no matches
                        // shows an empty list plus a toast.
                        list.clear();

                        if (temp.size() == 0) {
                            ToastUtils.toast(context, "暂无匹配的活动");
                            exerciseAdapter.notifyDataSetChanged();
                        } else {
                            list.addAll(temp);
                            exerciseAdapter.notifyDataSetChanged();
                            // flag becomes 2 only when matches were found, so an empty search
                            // leaves paging in its previous mode.
                            flag = 2;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(final String error) {

            }
        });

    }


    //加载下一页
    public void refresh(Map map) {

        final String url = "https://shop.example/app/getActivityList";
        // Posts the page parameters built by LoadAsync; the map carries shop id and pageIndex,
        // plus name in search mode.
        Downloading.doClientPostCookie(url, map, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getJSONObject("pagination").getInt("current") == jsonObject.getJSONObject("pagination").getInt("totalPage")) {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    // Unlike the first-page loaders, current is advanced by one here rather than
                    // read from the response.
                    current++;

                    Gson gson = new Gson();
                    List<Exercise> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Exercise>>() {
                    }.getType());
                    if (temp != null && temp.size() > 0) {
                        list.addAll(temp);
                        exerciseAdapter.notifyDataSetChanged();
                        // Scrolls to row infoNUm * 10 - 3 before infoNUm is raised; the first
                        // append selects row 7, the second row 17.
                        actualListView.setSelection(infoNUm * 10 - 3);
                        infoNUm++;
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }


            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(context, error);
                    }
                });

            }
        });
    }


    //上拉加载
    class LoadAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The one-second pause runs on the background thread before the request is started.
            SystemClock.sleep(1000);
            Map map = null;
            // With flag still 0 neither branch runs and refresh receives a null map.
            if (flag == 1) {
                map = new HashMap();
                map.put("id", MyApplication.getShop().getId() + "");
                map.put("pageIndex", current + "");
            } else if (flag == 2) {
                map = new HashMap();
                map.put("id", MyApplication.getShop().getId() + "");
                map.put("pageIndex", current + "");
                map.put("name", keyWord);

            }
            refresh(map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stops the pull-up indicator on the main thread after doInBackground has returned.
            listView.onRefreshComplete();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the only entry, and onContextItemSelected maps it to the delete dialog.
        menu.add(0, 1, 1, "删除");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        switch (item.getItemId()) {
            case 1:
                // position is the raw list view position; doDialog subtracts one itself.
                doDialog(position);
                break;
        }

        return super.onContextItemSelected(item);
    }

    public void doDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除这条活动");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //发请求删除某个活动
                final String url = "https://shop.example/app/deleteActivity?id=" + list.get(position - 1).getId();

                CallBack callBack = new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        // The row is removed locally only after the server call succeeds, at the
                        // position captured when the dialog opened.
                        list.remove(position - 1);
                        exerciseAdapter.notifyDataSetChanged();
                        ToastUtils.toast(ExerciseActivity.this, "删除成功");
                        // Only in unfiltered mode does an emptied list bring back the placeholder
                        // and hide the search controls.
                        if (list.size() == 0 && flag == 1) {
                            filter_edit.setVisibility(View.INVISIBLE);
                            search.setVisibility(View.INVISIBLE);
                            img_unexercise.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed(final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(ExerciseActivity.this, error);
                            }
                        });
                    }
                };

                Downloading.doClientGetCookie1(url, ExerciseActivity.this, callBack);

            }


        });

        builder.show();
    }

    //刷新单个列表项,参数中必须含有id，因为这个id与活动是一一对应的
    private static void updateSingleRow(ListView listView, long id) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();

            // Scans indexes from one before the first visible position up to the last visible one,
            // capped by the list size; with first 3, last 8 and 20 items it checks i = 2..7,
            // reading items at positions 3..8 and children 0..5.
            for (int i = Math.max(start - 1, 0); i < Math.min(j, list.size()); i++) {
                if (id == ((Exercise) listView.getItemAtPosition(i + 1)).getId()) {
                    View view = listView.getChildAt(i + 1 - start);
                    exerciseAdapter.getView(i, view, listView);
                    return;
                }
            }
        }
    }

    public void goBack(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the loading dialog so it does not keep showing after the activity is destroyed.
        if (pd != null) {
            pd.cancel();
        }
    }

    /**
     * Static receiver that reaches the list only through the static fields, so it acts on whatever
     * views the latest activity instance set.
     */
    public static class ExerciseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // A flags value of exactly 17 resets paging and reloads the unfiltered list; any other
            // value refetches only the item named by id1.
            if (intent.getFlags() == 17) {
                current = 1;
                infoNUm = 1;
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                initData(context);
            } else {

                //通过id1请求该项数据，然后更新列表以便刷新界面
                String url = "https://shop.example/app/getActivity?id=" + id1;
                CallBack callBack = new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        Log.i("ddddddddddd", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String name = jsonObject1.getString("name");
                                String startTime = jsonObject1.getString("startTime");
                                String endTime = jsonObject1.getString("endTime");
                                Gson gson = new Gson();

                                List<Brand> temp = gson.fromJson(jsonObject1.getJSONArray("content").toString(), new TypeToken<ArrayList<Brand>>() {
                                }.getType());
                                // The cover becomes the image of the first content entry whose
                                // image is non-empty, or the empty string if there is none.
                                String image = "";
                                for (int i = 0; i < temp.size(); i++) {
                                    if (!temp.get(i).getImage().equals("")) {
                                        image = temp.get(i).getImage();
                                        break;
                                    }
                                }

                                // Every list entry with id id1 gets the new name, times and cover,
                                // not just the first match.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getId() == id1) {

                                        list.get(i).setName(name);
                                        list.get(i).setStartTime(startTime);
                                        list.get(i).setEndTime(endTime);
                                        list.get(i).setCover(image);

                                    }
                                }
                                // Only the on-screen row is redrawn; off-screen rows pick up the
                                // new values when the adapter binds them again.
                                updateSingleRow(actualListView, id1);

                            } else {
                                ToastUtils.toast(context, jsonObject.getString("errMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailed(final String error) {
                        ToastUtils.toast(context, error);
                    }
                };

                Downloading.doClientGetCookie(url, context, callBack);


            }
        }
    }


}
