/*
 * Shows one system message, fetched by the integer id passed in the launching Intent, and lets the
 * user delete it on the server. onCreate binds the toolbar and views, sets the fixed title and
 * icon, then requests the message detail. The toolbar icon opens a confirmation dialog whose
 * confirm button sends the delete request. Both requests go through Downloading.doClientGetCookie
 * with the id in the query string and answer through a CallBack. Its onSuccess reads a JSON
 * envelope holding a success flag, errMsg on failure and, for the detail, a data object.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Message1;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsDtActivity extends AppCompatActivity {
    private TextView toolBar_title;
    private Toolbar toolbar;
    private ImageView img_icon;
    private TextView tv_content_sys;
    private TextView tv_sys_time;
    /**
     * Message id from the Intent extra "id", or -1 when the extra is absent; that value is still
     * sent in both requests.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_ms_dt);
        id = getIntent().getIntExtra("id", -1);

        // initView must fill the view fields before afterView and initData write to them.
        initToolBar();
        initView();
        afterView();
        initData();
        // The toolbar icon acts as the delete button, so deleting takes two taps: the icon, then
        // the dialog's confirm button.
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定操作
                AlertDialog.Builder builder = new AlertDialog.Builder(SystemMsDtActivity.this);
                builder.setMessage("确认删除该消息");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no request is made.
                        dialog.dismiss();
                    }
                });
                // For id 42, the delete query ends in infoId=42.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定删除

                        Downloading.doClientGetCookie("https://shop2.example/app/info/deleteSystemInfo?infoId=" + id, SystemMsDtActivity.this, new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                Log.i("xxxxxxxxxxxxx",s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    boolean success = jsonObject.getBoolean("success");
                                    // A false success flag shows the server's errMsg and keeps the
                                    // screen open. A body without a boolean success throws
                                    // JSONException, which is only printed.
                                    if (!success){
                                        ToastUtils.toast(SystemMsDtActivity.this, jsonObject.getString("errMsg"));
                                    }else {
                                        ToastUtils.toast(SystemMsDtActivity.this,"删除成功");
                                        // finish() does not end this method, so the broadcast
                                        // below is still sent after the screen starts closing,
                                        // letting any registered receiver react to the deletion.
                                        finish();
                                        Intent intent=new Intent();
                                        intent.setAction("cn.zenredex.sys");
                                        sendBroadcast(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(final String error) {
                                // The failure toast is posted to the UI thread before it is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.toast(SystemMsDtActivity.this, error);
                                    }
                                });
                            }
                        });
                    }
                });
                builder.show();
            }
        });
    }

    private void initView() {
        // Title and icon are looked up inside the toolbar view rather than across the whole
        // layout.
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        img_icon = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
        tv_content_sys = (TextView) findViewById(R.id.tv_content_sys);
        tv_sys_time = (TextView) findViewById(R.id.tv_sys_time);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clearing the default title leaves the toolbar's own title_name TextView as the visible
        // heading.
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void afterView() {
        toolBar_title.setText("系统通知");
        img_icon.setImageResource(R.mipmap.icon_notes_cls);
    }

    private void initData() {
        ToastUtils.toast(this,id+"");
        // On error only a toast appears, and both text views keep their layout text.
        Downloading.doClientGetCookie("https://shop2.example/app/info/detail?infoId=" + id, SystemMsDtActivity.this, new CallBack() {
            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success){
                        ToastUtils.toast(SystemMsDtActivity.this, jsonObject.getString("errMsg"));
                    }else {
                        Gson g = new Gson();
                        // The data object is turned back into a JSON string so Gson can map it
                        // onto Message1.
                        Message1 message = g.fromJson(jsonObject.getJSONObject("data").toString(), Message1.class);
                        tv_content_sys.setText(message.getContent());
                        tv_sys_time.setText(message.getCreatedDate());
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
                        ToastUtils.toast(SystemMsDtActivity.this, error);
                    }
                });
            }
        });

    }

    /**
     * Public, with a single View parameter, which is the form a layout onClick attribute calls.
     */
    public void goBack(View view) {
        finish();
    }

}
