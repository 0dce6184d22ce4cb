package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拒绝notification
 */

public class RefuseActivity extends AppCompatActivity {

    private EditText edt_suggest;
    private Toolbar toolbar;
    private TextView tv_toolBar;
    private ImageView toolbar_icon;
    private RelativeLayout rel_top; //标题栏右上角区域
    private Button btn_dismiss_kefu; //关闭客服
    private int flag = -1; //取自intent的flags
    private int authorId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse);
        flag = getIntent().getFlags();
        initToolBar();
        initView();
        afterView();
        authorId = Integer.parseInt(getIntent().getStringExtra("authorId"));

        //点击标题栏右上角弹出客服对话框
        rel_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(RefuseActivity.this).inflate(R.layout.bp_dialog_kefu, null);
                btn_dismiss_kefu = (Button) view.findViewById(R.id.btn_dismiss);
                AlertDialog.Builder ab = new AlertDialog.Builder(RefuseActivity.this);
                final AlertDialog ad = ab.create();
                ad.setView(view);
                ad.show();
                btn_dismiss_kefu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.cancel();
                    }
                });
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        edt_suggest = (EditText) findViewById(R.id.edt_suggest);
        tv_toolBar = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        toolbar_icon = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
        rel_top = (RelativeLayout) findViewById(R.id.toolbar).findViewById(R.id.rel_top);
    }

    /**
     * 设置标题、右上角图标和输入提示
     */
    private void afterView() {
        tv_toolBar.setText("拒绝原因");
        toolbar_icon.setImageResource(R.mipmap.icon_more);
        if (flag == 2) {
            edt_suggest.setHint("请输入拒绝作品下线的理由");
        }
    }

    public void refuse(View view) {
        if (flag == 1) {
            refuseRequest(2);
        } else if (flag == 2) {
            refuseRequest(4);
        }

    }

    /**
     * notification拒绝
     *
     * @param bindType 绑定类型  2是拒绝绑定  4是拒绝下线
     */
    public void refuseRequest(int bindType) {
        String refuseMsg = edt_suggest.getText().toString();
        try {
            refuseMsg = URLEncoder.encode(refuseMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Downloading.doClientGetCookie("https://shop.service.example/app/info/bindPano?bindType=" + bindType + "&authorId=" + authorId + "&refuseMsg=" + refuseMsg, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(RefuseActivity.this, jsonObject.getString("errMsg"));
                    }else{

                        finish();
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
                        ToastUtils.toast(RefuseActivity.this, error);
                    }
                });
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
