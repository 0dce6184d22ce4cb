/*
 * Shows a shop's customer notes in a list that loads more when pulled up, with keyword search,
 * deletion of one note through a long-press menu, and a clear-all button. onCreate wires the
 * views, then initData fetches the first page for the current shop into the shared list that
 * NotesAdapter renders. The fields currentPage, infoNUm, flag and keyWord carry paging state
 * between calls. initData or selectData set the next page and the mode; a pull-up then runs
 * LoadAsync, which picks a request by flag and hands it to refresh to append. Typing in the filter
 * box resets this state, either reloading everything or arming the search button.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.zenredex.panocooker.adapter.NotesAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Note;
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

public class NoteManagerActivity extends AppCompatActivity {
    /**
     * Backing list given to NotesAdapter in initAdapter. Every handler changes it in place and
     * then calls notifyDataSetChanged on that adapter.
     */
    private List<Note> list = new ArrayList<Note>();
    private ImageView img_unnotes, img_cls;
    private PullToRefreshListView listView;
    /**
     * Inner ListView of the pull-to-refresh widget, taken in onCreate. It is the view registered
     * for the context menu, and refresh scrolls it after appending.
     */
    private static ListView actualListView;
    private NotesAdapter noteAdapter;
    /**
     * Count of load-more pages appended since the last reset, starting at 1. refresh uses it to
     * pick the scroll position and then increments it.
     */
    private int infoNUm;
    private ClearEditText filter_edit;
    private LoadingDialog pd;
    private TextView search;
    /**
     * currentPage holds the next page index to request. flag records what the list shows: 0 before
     * any load, 1 after the unfiltered load found notes, 2 after a search found matches. LoadAsync
     * chooses its request from flag.
     */
    private int currentPage, flag;
    /**
     * Search text captured when the search button is tapped. LoadAsync reuses it for later pages
     * of the same search.
     */
    private String keyWord;
    private Toolbar toolbar;
    private TextView tv_notes_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_manager);
        list.clear();

        //设置toolBar
        initToolBar();
        initView();
        afterView();
        initView();
        initAdapter();
        initData();

        // Dividers and the long-press menu attach to the inner ListView rather than to the
        // pull-to-refresh wrapper.
        actualListView = listView.getRefreshableView();
        actualListView.setDividerHeight(3);
        registerForContextMenu(actualListView);

        //为ListView设置刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadAsync().execute();
            }
        });
        //一键清空
        img_cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list has nothing to delete, so the confirm dialog and the request are
                // skipped.
                if (list.size() == 0) {
                    ToastUtils.toast(NoteManagerActivity.this, "暂无留言");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoteManagerActivity.this);
                    builder.setMessage("确认删除所有留言");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every note of the current shop on the server. The local list
                            // is cleared only after the response reports success.
                            Downloading.doClientGetCookie("https://shop2.example/app/demand/deleteAllByShopId?id=" + MyApplication.getShop().getId(), NoteManagerActivity.this, new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        boolean success = jsonObject.getBoolean("success");
                                        // A false success flag shows the server's errMsg and
                                        // leaves the list untouched.
                                        if (!success) {
                                            ToastUtils.toast(NoteManagerActivity.this, jsonObject.getString("errMsg"));
                                        } else {
                                            list.clear();
                                            noteAdapter.notifyDataSetChanged();
                                            if (list.size() == 0) {
                                                img_cls.setVisibility(View.INVISIBLE);
                                                filter_edit.setVisibility(View.INVISIBLE);
                                                search.setVisibility(View.INVISIBLE);
                                                img_unnotes.setVisibility(View.VISIBLE);
                                            }
                                            ToastUtils.toast(NoteManagerActivity.this, "删除成功");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(final String error) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtils.toast(NoteManagerActivity.this, error);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        tv_notes_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        img_cls = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
        listView = (PullToRefreshListView) findViewById(R.id.listView_notes);
        img_unnotes = (ImageView) findViewById(R.id.img_unnotes);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        search = (TextView) findViewById(R.id.search);

        // The clear-all icon stays hidden until initData receives at least one note.
        img_cls.setVisibility(View.INVISIBLE);
        pd = new LoadingDialog(this,R.layout.view_tips_loading);
    }

    private void afterView() {
        // Paging restarts at the first load-more step, and only pull-from-end is enabled, so the
        // list can only grow at the bottom.
        infoNUm = 1;
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setReleaseLabel("放开加载..."); // 上拉达到一定距离时，显示的提示

        img_cls.setImageResource(R.mipmap.icon_notes_cls);
        tv_notes_title.setText("留言管理");

        //实时监听输入框内容改变，按输入内容过滤留言
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; paging is reset when the text is emptied or a search runs.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化适配器数据
     */

    private void initAdapter() {
        // The adapter is built on the same list instance that the handlers later fill. The loading
        // dialog shown here is cancelled in initData's callbacks.
        noteAdapter = new NotesAdapter(this, list);
        listView.setAdapter(noteAdapter);
        pd.show();
    }

    private void initData() {
        // Loads the first page with no keyword. On success currentPage becomes the server's page
        // plus one: currentPage 1 of totalPage 3 gives 2, which the next pull-up requests. When
        // the server is already on its last page, pulling up is disabled.
        Downloading.doClientGetCookie("https://shop2.example/app/demand/getAllDemand?shopId=" + MyApplication.getShop().getId(), this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("=============", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        ToastUtils.toast(NoteManagerActivity.this, jsonObject.getString("errMsg"));
                        pd.cancel();
                    } else {

                        currentPage = jsonObject.getInt("currentPage");
                        if (currentPage == jsonObject.getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage++;
                        Gson gson = new Gson();
                        List<Note> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Note>>() {
                        }.getType());
                        // An empty first page shows the no-notes image and hides the search
                        // controls. flag is not set on this path.
                        if (temp.size() == 0) {
                            img_unnotes.setVisibility(View.VISIBLE);
                            search.setVisibility(View.INVISIBLE);
                            filter_edit.setVisibility(View.INVISIBLE);
                            pd.cancel();
                        } else {
                            img_cls.setVisibility(View.VISIBLE);
                            // The list is replaced rather than appended to, because this same path
                            // restores the full list after the filter box is emptied.
                            list.clear();
                            list.addAll(temp);
                            noteAdapter.notifyDataSetChanged();
                            pd.cancel();
                            flag = 1;
                            filter_edit.setVisibility(View.VISIBLE);
                            search.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(NoteManagerActivity.this, error);
                        pd.cancel();
                    }
                });
            }
        });
    }


    //刷新
    public void refresh(Map map) {
        // Appends the next page for a load-more. Unlike initData, it does not take currentPage
        // from the response. It compares the server's own page numbers to decide whether to
        // disable further pulls, then advances the local counter by one.
        Downloading.doClientPostCookie("https://shop2.example/app/demand/getAllDemand", map, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        ToastUtils.toast(NoteManagerActivity.this, jsonObject.getString("errMsg"));
                    } else {
                        if (jsonObject.getInt("currentPage") == jsonObject.getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage++;
                        Gson gson = new Gson();
                        List<Note> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Note>>() {
                        }.getType());
                        // An empty or missing page appends nothing and leaves infoNUm as it is,
                        // although currentPage has already advanced.
                        if (temp != null && temp.size() > 0) {
                            list.addAll(temp);
                            noteAdapter.notifyDataSetChanged();
                            // Selects row infoNUm * 20 - 3, so the first append selects row 17 and
                            // the second row 37; infoNUm is incremented afterwards.
                            actualListView.setSelection(infoNUm * 20 - 3);
                            infoNUm++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(NoteManagerActivity.this, error);
                    }
                });
            }
        });
    }

    /**
     * Empty text restores the full list through initData and greys out the search button.
     * Non-empty text only enables the button; no query runs until it is tapped. Both reset paging
     * to page 1, the search only when it runs.
     */
    private void filterData(final String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            img_unnotes.setVisibility(View.INVISIBLE);
            currentPage = 1;
            infoNUm = 1;
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            search.setClickable(false);
            search.setTextColor(getResources().getColor(R.color.main_bottom_unhit));
            initData();
        } else {
            search.setClickable(true);
            search.setTextColor(getResources().getColor(R.color.status_actionBar_color));
            img_cls.setVisibility(View.INVISIBLE);
            // A new listener is installed on every change, so a tap searches for the text captured
            // in filterStr at the latest change.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPage = 1;
                    infoNUm = 1;
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    keyWord = filterStr;
                    selectData(NoteManagerActivity.this, keyWord);
                }
            });
        }

    }

    //查询
    public void selectData(final Context context, String keyWord) {
        // Fetches the first page of notes matching keyWord, with the keyword URL-encoded, and
        // updates paging as initData does. The list is cleared before the result is checked. Zero
        // matches therefore leave it empty, show a toast and keep flag unchanged; any match sets
        // flag to 2, so later pull-ups continue the search.
        Downloading.doClientGetCookie("https://shop2.example/app/demand/getAllDemand?shopId=" + MyApplication.getShop().getId() + "&demand=" + encodeParam(keyWord), context, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        ToastUtils.toast(context, jsonObject.getString("errMsg"));
                    } else {
                        currentPage = jsonObject.getInt("currentPage");
                        if (currentPage == jsonObject.getInt("totalPage")) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage++;
                        Gson gson = new Gson();
                        List<Note> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Note>>() {
                        }.getType());
                        list.clear();
                        if (temp.size() == 0) {
                            ToastUtils.toast(context, "暂无匹配的留言");
                            noteAdapter.notifyDataSetChanged();
                        } else {
                            list.addAll(temp);
                            noteAdapter.notifyDataSetChanged();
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


    /**
     * UTF-8 is a charset that every Java platform must support, so the checked exception is
     * rethrown unchecked. Spaces become '+' and reserved characters are percent-escaped, so "a
     * b&c" gives "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Performs a load-more. It sleeps one second on a worker thread, then calls refresh with the
     * shop id, the next page and, in search mode, the keyword. onPostExecute runs on the main
     * thread and ends the pull animation whether or not a request was made; with flag 0 no request
     * is made.
     */
    class LoadAsync extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... arg0) {
            SystemClock.sleep(1000);
            if (flag == 1) {
                Map map = new HashMap();
                map.put("shopId", MyApplication.getShop().getId() + "");
                map.put("pageIndex", currentPage + "");
                refresh(map);
            } else if (flag == 2) {
                Map map = new HashMap();
                map.put("shopId", MyApplication.getShop().getId() + "");
                map.put("pageIndex", +currentPage + "");
                map.put("demand", keyWord);
                refresh(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the id that onContextItemSelected handles.
        menu.add(0, 1, 1, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        switch (item.getItemId()) {
            case 1:
                // The menu position counts rows of the inner ListView; one is subtracted before it
                // is used as an index into list.
                doDialog(position - 1);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Confirms, then deletes one note by its index in list. The note id is read when the confirm
     * button is tapped, and the same index is removed locally once the server call succeeds. The
     * empty-state views come back only when the last note of the unfiltered list (flag 1) is
     * deleted. In search mode an emptied list keeps the search controls.
     */
    public void doDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除这条活动");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Downloading.doClientGetCookie1("https://shop2.example/app/demand/deleteDemand?id=" + list.get(position).getId(), NoteManagerActivity.this, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        list.remove(position);
                        noteAdapter.notifyDataSetChanged();
                        if (list.size() == 0 && flag == 1) {
                            img_cls.setVisibility(View.INVISIBLE);
                            filter_edit.setVisibility(View.INVISIBLE);
                            search.setVisibility(View.INVISIBLE);
                            img_unnotes.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.toast(NoteManagerActivity.this, "删除成功");
                    }

                    @Override
                    public void onFailed(final String error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.toast(NoteManagerActivity.this, error);
                            }
                        });
                    }
                });
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // cancelled here.
        if (pd != null) {
            pd.cancel();
        }
    }

    /**
     * Takes a View so that it can serve as a click handler; it only finishes the activity.
     */
    public void goBack(View view) {
        finish();
    }
}
