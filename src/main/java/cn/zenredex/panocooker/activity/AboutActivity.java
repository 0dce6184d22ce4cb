/*
 * Shows the about screen, whose three rows open FunctionIntroduceActivity, open MeWclActivity, or
 * check for a newer app version. onCreate loads the layout, sets up the toolbar and looks up the
 * rows before this activity is attached as their click listener. A version check sends a GET
 * request, reads the JSON reply and, when the server reports a different version and the user
 * confirms, hands its download address to MyService.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.service.MyService;
import cn.zenredex.panocooker.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolBar_title;
    private RelativeLayout rel_function, rel_wel, rel_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolBar();
        initView();
        // Must run after initView, or the three row fields are still null when the listeners are
        // set.
        registerListener();
    }

    private void registerListener() {
        rel_function.setOnClickListener(this);
        rel_wel.setOnClickListener(this);
        rel_version.setOnClickListener(this);
    }

    private void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the activity title before the toolbar becomes the action bar; the visible title
        // is the title_name view inside the toolbar.
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        // The title view is looked up inside the toolbar rather than the whole layout, and is left
        // blank.
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        toolBar_title.setText("");
        rel_function = (RelativeLayout) findViewById(R.id.rel_function);
        rel_wel = (RelativeLayout) findViewById(R.id.rel_wel);
        rel_version = (RelativeLayout) findViewById(R.id.rel_version);
    }

    /**
     * The public method taking a View has the form of an android:onClick handler; it just closes
     * this screen.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_function:
                Intent intent = new Intent(this, FunctionIntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_wel:
                Intent intent1 = new Intent(this, MeWclActivity.class);
                startActivity(intent1);
                break;
            case R.id.rel_version:
                // Asks the server for the latest version; the reply is read as a JSON object with
                // success, errMsg and a data object holding version and url.
                Downloading.doClientGet("https://shop.example/app/getNewVersion", this, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A false success flag shows the server's errMsg, and nothing else
                            // happens.
                            if (!jsonObject.getBoolean("success")) {
                                ToastUtils.toast(AboutActivity.this, jsonObject.getString("errMsg"));
                            } else {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                // The installed version is fixed here as the literal v2.0, so any
                                // other version string, older or newer, counts as an update. E.g.
                                // a reply version of v2.1 opens the confirm dialog, while v2.0
                                // only shows the up-to-date notice.
                                if (jsonObject1.getString("version").equals("v2.0")) {
                                    ToastUtils.toast(AboutActivity.this, "当前已是最新版本");
                                } else {
                                    // Declared final so the confirm button's listener can capture
                                    // it.
                                    final String url = jsonObject1.getString("url");
                                    AlertDialog.Builder ab = new AlertDialog.Builder(AboutActivity.this);
                                    ab.setTitle("版本更新");
                                    ab.setMessage("是否确定更新?");
                                    ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Starts MyService with the app name and download url
                                            // as extras; this activity does not wait for the
                                            // service or follow the download.
                                            Intent intent = new Intent(AboutActivity.this, MyService.class);
                                            intent.putExtra("App_Name", "瞳掌柜");
                                            intent.putExtra("url", url);
                                            startService(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                    ab.create().show();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed or incomplete JSON, such as a missing data or version key,
                            // is only logged, so the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(final String error) {
                        // The failure text goes through runOnUiThread so the toast reaches the UI
                        // thread whichever thread delivers the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(AboutActivity.this, error);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }
}
