/*
 * Shows one category of messages, chosen by the launching intent's flags, in a list loaded from
 * the server, and lets the user delete one entry or all of them. afterView turns the flag into a
 * title and request parameters and calls initData. initData posts with cookies, parses the JSON
 * reply and refills the static list that the MessageAdapter displays. The list, adapter, views,
 * loading dialog, context and parameter map are static so that the static initData and the nested
 * SysReceiver can reach them. initView must run before afterView, because initData uses the
 * context and dialog that initView assigns.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.MessageAdapter;
import cn.zenredex.panocooker.entity.Message1;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsDisActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private ListView listView;
    /**
     * Loading dialog shown in initView; every completed branch of initData and onDestroy cancel
     * it.
     */
    private static LoadingDialog pd;
    /**
     * Category number taken from the intent flags. It selects the title and query in afterView,
     * the delete endpoints and the item-click target; it stays -1 until onCreate reads it.
     */
    private int flag = -1;
    /**
     * Value of the "type" extra, or -1 when absent; only the delete-all handler reads it.
     */
    private int type;
    /**
     * Shared by the adapter and all network callbacks; they mutate this one instance and never
     * replace it, so the adapter keeps seeing its contents.
     */
    private static List<Message1> list = new ArrayList<>();
    private static MessageAdapter ma;
    private static Context context;
    private static ImageView toolBar_icon, img_unmessage;
    /**
     * Request parameters; each request builds a new map instead of reusing the previous one.
     */
    private static Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ms_dis);
        // The list is static, so it is emptied here so that entries from an earlier instance of
        // this screen are not shown again.
        list.clear();
        // The category travels as the intent's flag bits rather than as an extra.
        flag = getIntent().getFlags();
        type = getIntent().getIntExtra("type", -1);

        initToolBar();
        initView();
        afterView();
        initAdapter();
        registerForContextMenu(listView);

        toolBar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MsDisActivity.this);
                builder.setMessage("确认删除所有消息？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Flag 1 clears system messages, flag 6 sends infoType=1, and any other
                        // flag sends the "type" extra. For example, flag 3 with type 13 posts
                        // type=13 to deleteAllOtherInfo; with type -1 no request is sent.
                        if (flag == 1) {
                            map = new HashMap<>();
                            deleteInfo(map, "https://shop.example/app/info/deleteAllSystemInfo");
                        } else if (flag == 6) {
                            map = new HashMap<>();
                            map.put("infoType", "1");
                            deleteInfo(map, "https://shop.example/app/info/deleteAllOtherInfo");

                        } else if (type != -1) {
                            map = new HashMap<>();
                            map.put("type", type + "");
                            deleteInfo(map, "https://shop.example/app/info/deleteAllOtherInfo");
                        }
                    }
                });
                builder.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flag 1 opens the system detail screen with the tapped entry's infoId; flag 6
                // opens BookProgressActivity unless the entry's type is 19; the other flags ignore
                // taps.
                if (flag == 1) {
                    Intent intent = new Intent(MsDisActivity.this, SystemMsDtActivity.class);
                    intent.putExtra("id", list.get(position).getInfoId());
                    startActivity(intent);
                } else if (flag == 6) {
                    if (list.get(position).getType()!=19){
                        Intent intent = new Intent(MsDisActivity.this, BookProgressActivity.class);
                        startActivity(intent);
                    }

                }
            }
        });

    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        // Stored statically because initData and SysReceiver use it for the network check, the
        // request and toasts.
        context = this;
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.listView);
        toolBar_icon = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
        img_unmessage = (ImageView) findViewById(R.id.img_unmessage);
        // Stays hidden until a non-empty list arrives, so delete-all cannot be offered for an
        // empty screen.
        toolBar_icon.setVisibility(View.INVISIBLE);
        // Shown before afterView issues the request; initData cancels it when the reply or an
        // error comes in.
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.show();
    }

    private void initAdapter() {
        ma = new MessageAdapter(this, list);
        listView.setAdapter(ma);
    }

    /**
     * Maps each flag to a title and query. For example, flag 4 posts type=14 to getList, while
     * flag 6 filters by infoType=1 instead. A flag outside 1–6 sends no request.
     */
    private void afterView() {
        toolBar_icon.setImageResource(R.mipmap.icon_notes_cls);
        switch (flag) {
            case 1:
                toolBar_title.setText("系统通知");
                map = new HashMap<>();
                initData(map, "https://shop.example/app/info/userGetSystemList");
                break;
            case 2:
                toolBar_title.setText("点赞通知");
                map = new HashMap<>();
                map.put("type", "12");
                initData(map, "https://shop.example/app/info/getList");
                break;
            case 3:
                toolBar_title.setText("标签通知");
                map = new HashMap<>();
                map.put("type", "13");
                initData(map, "https://shop.example/app/info/getList");
                break;
            case 4:
                toolBar_title.setText("数据日报通知");
                map = new HashMap<>();
                map.put("type", "14");
                initData(map, "https://shop.example/app/info/getList");
                break;
            case 5:
                toolBar_title.setText("留言通知");
                map = new HashMap<>();
                map.put("type", "15");
                initData(map, "https://shop.example/app/info/getList");
                break;
            case 6:
                toolBar_title.setText("作者通知");
                map = new HashMap<>();
                map.put("infoType", "1");
                initData(map, "https://shop.example/app/info/getList");
                break;
        }
    }

    /**
     * Static so the broadcast receiver can call it. Without a network it only toasts and cancels
     * the dialog. Otherwise it expects JSON with "success", "data" and "errMsg". An empty "data"
     * array shows the no-message image and leaves the list unchanged; a non-empty one replaces the
     * list and reveals the delete-all icon.
     */
    private static void initData(Map<String, String> map, String url) {

        if (!CommonUtil.isNetworkConnected(context)) {
            ToastUtils.toast(context, "网络加载异常，请检查网络");
            pd.cancel();
        } else {
            Downloading.doClientPostCookie(url, map, context, new CallBack() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success")) {
                            Gson gson = new Gson();
                            // A TypeToken is needed so Gson can build a List of Message1 instead
                            // of a list of generic maps.
                            List<Message1> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Message1>>() {
                            }.getType());
                            if (temp.size() == 0) {
                                //如果为0，说明没有消息，显示无消息图片
                                img_unmessage.setVisibility(View.VISIBLE);
                                pd.cancel();
                            } else {
                                img_unmessage.setVisibility(View.INVISIBLE);
                                toolBar_icon.setVisibility(View.VISIBLE);
                                // Clearing and refilling the same list object lets
                                // notifyDataSetChanged refresh the adapter, which holds that
                                // reference.
                                list.clear();
                                list.addAll(temp);
                                ma.notifyDataSetChanged();
                                pd.cancel();
                            }


                        } else {
                            // When "success" is false, the server's "errMsg" text is shown
                            // instead.
                            ToastUtils.toast(context, jsonObject.getString("errMsg"));
                            pd.cancel();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(final String error) {
                    ToastUtils.toast(context, error);
                    pd.cancel();
                }
            });
        }

    }

    /**
     * Posts a delete-all request with cookies. On success it empties the whole local list, hides
     * the delete icon and shows the empty image; on failure it toasts the error text.
     */
    public void deleteInfo(Map<String, String> map, String url) {

        Downloading.doClientPostCookie(url, map, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        list.clear();
                        ma.notifyDataSetChanged();
                        if (list.size() == 0) {
                            toolBar_icon.setVisibility(View.INVISIBLE);
                            img_unmessage.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.toast(MsDisActivity.this, "删除成功");
                    } else {
                        ToastUtils.toast(MsDisActivity.this, jsonObject.getString("errMsg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(final String error) {
                // The failure toast is posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(MsDisActivity.this, error);
                    }
                });
            }
        });
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the value onContextItemSelected matches to start a single delete.
        menu.add(0, 1, 1, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is an AdapterContextMenuInfo because the context menu was registered on
        // the ListView; its position indexes the shared list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        switch (item.getItemId()) {
            case 1:
                // Flags 2 to 6 delete through deleteInfo; flag 1 and any other value use
                // deleteSystemInfo.
                if (flag == 2 || flag == 3 || flag == 4 || flag == 5 || flag == 6) {
                    doDialog(position, "https://shop.example/app/info/deleteInfo");
                } else {
                    doDialog(position, "https://shop.example/app/info/deleteSystemInfo");
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    public void doDialog(final int position,final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除这条活动");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The entry's infoId is appended as a query parameter and sent as a GET with
                // cookies; position is the index captured when the menu opened.
                Downloading.doClientGetCookie(url + "?infoId=" + list.get(position).getInfoId(), MsDisActivity.this, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                // Removing by the same index keeps the list and the adapter in
                                // step. When the last entry goes, the delete icon is hidden and
                                // the empty image shown.
                                list.remove(position);
                                ma.notifyDataSetChanged();
                                if (list.size() == 0) {
                                    toolBar_icon.setVisibility(View.INVISIBLE);
                                    img_unmessage.setVisibility(View.VISIBLE);
                                }
                                ToastUtils.toast(MsDisActivity.this, "删除成功");
                            } else {
                                ToastUtils.toast(MsDisActivity.this, jsonObject.getString("errMsg"));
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
                                ToastUtils.toast(MsDisActivity.this, error);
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
        // Guarded because the field is static and only assigned in initView.
        if (pd != null) {
            pd.cancel();
        }
    }

    /**
     * Reloads system messages whenever it receives a broadcast, through the static initData. It
     * depends on the static context, dialog, views and adapter that an MsDisActivity has already
     * set.
     */
    public static class SysReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            map = new HashMap<>();
            initData(map, "https://shop.example/app/info/userGetSystemList");
        }
    }

    /**
     * Has the public View-parameter signature that a layout's android:onClick attribute needs; it
     * just closes the screen.
     */
    public void goBack(View view) {
        finish();
    }
}
