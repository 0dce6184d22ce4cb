/*
 * Collects free-text feedback and posts it, then shows a confirmation dialog on success that
 * closes the screen. onCreate sets up the toolbar, finds the views, builds the dialog, sets the
 * toolbar texts and then attaches the submit listener. registerListener must run after initView
 * because it uses tv_submit and edt_idea.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdeaBackActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolBar_title,tv_submit;
    private EditText edt_idea;
    private Button btn_know;
    private AlertDialog ab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_back);
        initToolBar();
        initView();
        afterView();
        registerListener();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        // The toolbar's tv_save text view serves as the submit control; afterView sets its label.
        tv_submit = (TextView) findViewById(R.id.toolbar).findViewById(R.id.tv_save);
        edt_idea = (EditText) findViewById(R.id.edt_idea);
        // The success dialog is built once with its layout. A successful submit only calls show()
        // on it.
        ab = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.idea_success_tip,null);
        ab.setView(view);
        btn_know = (Button) view.findViewById(R.id.btn_know);

        btn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ab.dismiss();
                // Acknowledging success dismisses the dialog and closes the activity.
                finish();
            }
        });
    }

    private void afterView() {
        toolBar_title.setText("意见反馈");
        tv_submit.setText("提交");
    }

    private void registerListener() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> map = new HashMap<>();
                // The text is trimmed and sent under the content key.
                map.put("content",edt_idea.getText().toString().trim());
                Downloading.doClientPostCookie("https://shop.example/app/addSuggest",
                        map,
                        IdeaBackActivity.this,
                        new CallBack() {
                    @Override
                    public void onSuccess(String str) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // Replies carry a success flag. When it is false, errMsg is toasted
                            // and the screen stays open so the user can try again.
                            if(!jsonObject.getBoolean("success")){
                                ToastUtils.toast(IdeaBackActivity.this,jsonObject.getString("errMsg"));
                            }else{
                                ab.show();
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is only logged, so the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(final String error) {
                        // The toast is wrapped in runOnUiThread, so it runs on the main thread
                        // whatever thread calls onFailed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(IdeaBackActivity.this,error);
                            }
                        });
                    }
                });
            }
        });
    }
    public void goBack(View view) {
        finish();
    }
}
