/*
 * Shows how far the shop's booking has progressed and offers the actions each stage allows. Each
 * time the activity starts, it requests the current stage for the shop and reads a JSON envelope
 * with "success", "errMsg" and "data". By stageId it then sets the progress image, the author's
 * avatar and ID, the tip text and which panels are visible, and wires the buttons for that stage.
 * Stage 4 lets the user preview, accept (bindType 1) or refuse the work. Stage 7 lets the user
 * confirm taking it offline (bindType 3) or refuse, and a successful offline request reloads the
 * stage. Three loading dialogs cover the stage load, the accept request and the offline request.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ImageLoaderUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BookProgressActivity extends AppCompatActivity {
    private Toolbar toolBar;
    private TextView toolBar_title;
    private ImageView toolbar_icon;
    private RelativeLayout rel_top;
    private ImageView img_book_pro;
    /**
     * Holds the author's avatar image, not a generic view.
     */
    private ImageView view;
    private TextView refuse;
    private RelativeLayout rel_tip;
    private TextView tv_refuse;
    private TextView tv_tip;
    private Button btn_preview;
    private Button btn_agree;
    private Button btn_refuse;
    private Button btn_dismiss_kefu;
    private TextView tv_authorId;
    private TextView tv_pro_tip;
    private Button dismiss;
    private TextView tv_rfContent;
    private LinearLayout lnt_wait_check;
    private Button btn_drop_line;
    private LinearLayout lnt_drop_line;
    /**
     * pd covers the stage request, pd1 the accept (go-online) request and pd2 the go-offline
     * request; all three use the same loading layout.
     */
    private LoadingDialog pd;
    private LoadingDialog pd1;
    private LoadingDialog pd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_progress);
        initToolBar();
        initView();
        afterView();
        // Tapping the toolbar's top area opens a customer-service dialog inflated from
        // bp_dialog_kefu, whose dismiss button cancels it.
        rel_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(BookProgressActivity.this).inflate(R.layout.bp_dialog_kefu,null);
                btn_dismiss_kefu = (Button) view.findViewById(R.id.btn_dismiss);
                AlertDialog.Builder ab = new AlertDialog.Builder(BookProgressActivity.this);
                // The dialog is created first and given the custom view with setView before show,
                // so the inflated layout is what appears.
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

    private void initToolBar(){
        toolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        setTitle("");
    }

    private void initView() {
        // Title, icon and top area are looked up inside the toolbar view rather than across the
        // whole layout.
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        toolbar_icon = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
        rel_top = (RelativeLayout) findViewById(R.id.toolbar).findViewById(R.id.rel_top);
        img_book_pro = (ImageView) findViewById(R.id.img_book_pro);
        view = (ImageView) findViewById(R.id.view);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        refuse = (TextView) findViewById(R.id.refuse);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_authorId = (TextView) findViewById(R.id.tv_authorId);
        rel_tip = (RelativeLayout) findViewById(R.id.rel_tip);
        tv_pro_tip = (TextView) findViewById(R.id.tv_pro_tip);
        lnt_wait_check = (LinearLayout) findViewById(R.id.lnt_wait_check);
        lnt_drop_line = (LinearLayout) findViewById(R.id.lnt_drop_line);
        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_drop_line = (Button) findViewById(R.id.btn_drop_line);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        // pd is shown here, before onStart issues the first stage request, so the spinner is
        // already visible when that request goes out.
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd1 = new LoadingDialog(this,R.layout.view_tips_loading);
        pd2 = new LoadingDialog(this,R.layout.view_tips_loading);
        pd1.setMessage("正在上线...");
        pd2.setMessage("正在下线...");
        pd.show();
    }


    private void afterView() {
        toolBar_title.setText("预约进度");
        toolbar_icon.setImageResource(R.mipmap.icon_more);
    }

    private void initData(){

        // Requests the stage for the current shop id. A successful reply carries data with stageId
        // and, depending on the stage, authorId, avatar, hasRefused, reason and isComplete.
        Downloading.doClientGetCookie("https://shop.example/app/getAPPStage?id=" + MyApplication.getShop().getShopId(), this, new CallBack() {
            @Override
            public void onSuccess(final String s) {
                // Logs the raw response body.
                Log.i("fffffffff", s);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    boolean tag = jsonObject.getBoolean("success");
                    // When success is false, the server's errMsg is shown and loading ends without
                    // touching the progress views.
                    if (!tag) {
                        ToastUtils.toast(BookProgressActivity.this, jsonObject.getString("errMsg"));
                        pd.cancel();
                    } else {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Each case changes only its own set of views, so views set by an earlier
                        // stage stay as they were unless a later case overrides them. A stageId
                        // with no case, such as 6, runs nothing here.
                        switch (jsonObject1.getInt("stageId")){
                            //刚开始申请
                            case 1:
                                // Stage 1, application just made: shows the waiting-for-review
                                // image and the tip text.
                                img_book_pro.setImageResource(R.mipmap.icon_wait_audit);
                                tv_tip.setVisibility(View.VISIBLE);
                                pd.cancel();
                                break;
                            //接单
                            case 2:
                                // Stage 2, order taken: shows the author's avatar, shows the ID as
                                // "ID：" plus authorId (for example "ID：42"), and sets the service
                                // tip.
                                img_book_pro.setImageResource(R.mipmap.icon_wait_phone);
                                rel_tip.setVisibility(View.VISIBLE);
                                final int authorId2= jsonObject1.getInt("authorId");
                                String avatar2 = jsonObject1.getString("avatar");
                                ImageLoaderUtil.disPlayBig(avatar2, view);
                                tv_authorId.setText("ID：" + authorId2);
                                tv_pro_tip.setText("正在为您提供全景制作服务");
                                pd.cancel();
                                break;
                            //拍摄
                            case 3:
                                // Stage 3, shooting: the acceptance panel is hidden because there
                                // is nothing to accept yet.
                                img_book_pro.setImageResource(R.mipmap.icon_photo_doing);
                                rel_tip.setVisibility(View.VISIBLE);
                                lnt_wait_check.setVisibility(View.INVISIBLE);
                                final int authorId3 = jsonObject1.getInt("authorId");
                                String avatar3 = jsonObject1.getString("avatar");
                                ImageLoaderUtil.disPlayBig(avatar3, view);
                                tv_authorId.setText("ID：" + authorId3);
                                tv_pro_tip.setText("正在为您提供全景制作服务");
                                //说明第一次申请被否定的
                                if (jsonObject1.getBoolean("hasRefused")){
                                    final String rfContent = jsonObject1.getString("reason");
                                    refuse.setVisibility(View.VISIBLE);
                                    refuse.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final AlertDialog.Builder ab = new AlertDialog.Builder(BookProgressActivity.this);
                                            final AlertDialog ad = ab.create();
                                            View refuse = LayoutInflater.from(BookProgressActivity.this).inflate(R.layout.refuse_tip,null);
                                            tv_rfContent = (TextView) refuse.findViewById(R.id.tv_rfContent);
                                            dismiss = (Button) refuse.findViewById(R.id.btn_dismiss);
                                            tv_rfContent.setText(rfContent);
                                            ad.setView(refuse);
                                            ad.show();
                                            dismiss.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ad.cancel();
                                                }
                                            });
                                        }
                                    });
                                }
                                pd.cancel();
                                break;
                            //验收
                            case 4:
                                // Stage 4, awaiting acceptance: shows the acceptance panel and
                                // wires preview, accept and refuse for the current author.
                                rel_tip.setVisibility(View.VISIBLE);
                                final int authorId4 = jsonObject1.getInt("authorId");
                                String avatar4 = jsonObject1.getString("avatar");
                                ImageLoaderUtil.disPlayBig(avatar4,view);
                                tv_authorId.setText("ID：" + authorId4);
                                lnt_wait_check.setVisibility(View.VISIBLE);
                                pd.cancel();
                                btn_preview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent2 = new Intent(BookProgressActivity.this,Scene_preview_Activity.class);
                                        // The value 1 is passed through the intent's flags field
                                        // rather than as an extra.
                                        intent2.setFlags(1);
                                        startActivity(intent2);
                                    }
                                });
                                btn_agree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pd1.show();
                                        // Accepting binds the panorama with bindType=1. On success
                                        // the screen is updated locally, with the panel hidden and
                                        // the end image and online text shown, without reloading
                                        // the stage. pd1 is cancelled on every path through this
                                        // callback.
                                        Downloading.doClientGetCookie("https://shop.example/app/info/bindPano?bindType=1", BookProgressActivity.this, new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                try {
                                                    JSONObject jsonObject2 = new JSONObject(s);
                                                    boolean tag = jsonObject2.getBoolean("success");
                                                    if (!tag) {
                                                        ToastUtils.toast(BookProgressActivity.this, jsonObject2.getString("errMsg"));
                                                        pd1.cancel();
                                                    }else {
                                                        pd1.cancel();
                                                        lnt_wait_check.setVisibility(View.INVISIBLE);
                                                        img_book_pro.setImageResource(R.mipmap.icon_end);
                                                        tv_pro_tip.setText("为您制作的全景已上线");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtils.toast(BookProgressActivity.this, "数据解析异常");
                                                    pd1.cancel();
                                                }
                                            }

                                            @Override
                                            public void onFailed(final String error) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.toast(BookProgressActivity.this, error);
                                                        pd1.cancel();
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                                tv_refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent3 = new Intent(BookProgressActivity.this,RefuseActivity.class);
                                        //1表示第一次申请被否定，2表示已经提交全景了在被否定
                                        intent3.setFlags(1);
                                        // authorId is sent as a string extra; concatenating with
                                        // "" turns 42 into "42".
                                        intent3.putExtra("authorId",""+authorId4);
                                        startActivity(intent3);
                                    }
                                });
                                break;
                            //已上线
                            case 5:
                                // Stage 5, online: the tip says the panorama is live. When
                                // isComplete is false the end image is shown; when it is true the
                                // tip is replaced with the order-completed text.
                                rel_tip.setVisibility(View.VISIBLE);
                                // Hides the offline panel in case an earlier stage-7 render had
                                // shown it.
                                lnt_drop_line.setVisibility(View.INVISIBLE);
                                String avatar5 = jsonObject1.getString("avatar");
                                ImageLoaderUtil.disPlayBig(avatar5,view);
                                tv_authorId.setText("ID:" + jsonObject1.getInt("authorId"));
                                tv_pro_tip.setText("为您制作的全景已上线");
                                pd.cancel();
                                if (!jsonObject1.getBoolean("isComplete")) {
                                    img_book_pro.setImageResource(R.mipmap.icon_end);
                                }else {
                                    tv_pro_tip.setText("为您制作的订单已经完成");
                                }
                                break;
                            //下线
                            case 7:
                                // Stage 7, offline requested: shows the offline panel with a
                                // confirm button and a refuse button.
                                rel_tip.setVisibility(View.VISIBLE);
                                final int authorId7 = jsonObject1.getInt("authorId");
                                String avatar7 = jsonObject1.getString("avatar");
                                ImageLoaderUtil.disPlayBig(avatar7,view);
                                tv_authorId.setText("ID:" + authorId7);
                                tv_pro_tip.setText("希望将作品下线");
                                pd.cancel();
                                lnt_drop_line.setVisibility(View.VISIBLE);
                                btn_drop_line.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pd2.show();
                                        // Confirming sends bindType=3. On success, initData
                                        // reloads the stage so the screen reflects the new state,
                                        // and the offline panel is hidden.
                                        Downloading.doClientGetCookie("https://shop.example/app/info/bindPano?bindType=3", BookProgressActivity.this, new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                try {
                                                    JSONObject jsonObject2 = new JSONObject(s);
                                                    boolean tag = jsonObject2.getBoolean("success");
                                                    if (!tag) {
                                                        ToastUtils.toast(BookProgressActivity.this, jsonObject2.getString("errMsg"));
                                                        pd2.cancel();
                                                    }else {
                                                        // This reload runs without pd, which is only shown
                                                        // in initView.
                                                        initData();
                                                        pd2.cancel();
                                                        lnt_drop_line.setVisibility(View.INVISIBLE);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtils.toast(BookProgressActivity.this, "数据解析异常");
                                                    pd2.cancel();
                                                }
                                            }

                                            @Override
                                            public void onFailed(final String error) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.toast(BookProgressActivity.this, error);
                                                        pd2.cancel();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                btn_refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent4 = new Intent(BookProgressActivity.this,RefuseActivity.class);
                                        // authorId7 is captured as a final local so the listener
                                        // still has it after this callback returns.
                                        intent4.putExtra("authorId",""+authorId7);
                                        intent4.setFlags(2);
                                        startActivity(intent4);
                                    }
                                });
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toast(BookProgressActivity.this, "数据解析异常");
                    pd.cancel();
                }
            }

            @Override
            public void onFailed(final String error) {
                // A network failure shows the error and cancels pd, both through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(BookProgressActivity.this, error);
                        pd.cancel();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the progress each time the activity
        // comes back to the foreground, for example after returning from RefuseActivity or the
        // preview.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any dialog still showing so none outlives the activity's window.
        if (pd!=null) {
            pd.cancel();
        }
        if (pd1!=null) {
            pd1.cancel();
        }
        if (pd2!=null) {
            pd2.cancel();
        }
    }

    /**
     * Toolbar back action; simply finishes the activity.
     */
    public void goBack(View view){
        finish();
    }
}
