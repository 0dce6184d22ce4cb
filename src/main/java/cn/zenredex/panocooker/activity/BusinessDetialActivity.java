/*
 * Shows a web page passed in through the intent and lets the user share it to QQ, QQ Zone, WeChat
 * friends or WeChat Moments through ShareSDK, or copy its address. onCreate reads the detail URL,
 * title, thumbnail and summary extras, builds the views and the share dialog, configures the
 * WebView, then loads the URL. Each share method builds a ShareSDK parameter set from those four
 * fields and registers this activity as the listener. The listener callbacks pack the outcome into
 * a Message for UIHandler, which calls handleMessage here to show the result. ShareSDK is started
 * in onCreate and stopped in onDestroy.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.InfoMessage;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.util.ChangeStatueBarColor;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * Implements PlatformActionListener to receive share results and Handler.Callback so UIHandler can
 * route those results back into handleMessage.
 */
public class BusinessDetialActivity extends AppCompatActivity implements PlatformActionListener, Handler.Callback {
    private WebView detail_webView;
    private WebSettings webSettings;
    private TextView tv_dismiss,tv_copy,title_name;
    private RelativeLayout rel_toolbar,rel_wx,rel_qq,rel_friend,rel_qqzone;
    private ImageView img_share;
    private ProgressBar progressBar;
    private AlertDialog ab;
    private ClipboardManager copy;
    /**
     * The four strings are overwritten in onCreate by intent extras, and getStringExtra returns
     * null for any extra that is missing, replacing these empty defaults.
     */
    private String detail = "";
    private String title = "";
    private String thumb = "";
    private String summary = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detial);
        // ShareSDK has to be initialized before the share methods call getPlatform; it is stopped
        // again in onDestroy.
        ShareSDK.initSDK(getApplicationContext());
        ChangeStatueBarColor.setColor(this, R.color.status_actionBar_color);
        detail = getIntent().getStringExtra("detail");
        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        summary = getIntent().getStringExtra("summary");
        // initView must run first, because afterView and initSetting use the views and the dialog
        // it looks up.
        initView();
        afterView();
        initSetting();
        // With no detail extra nothing is loaded and the progress bar stays visible, since only
        // onPageFinished hides it.
        if (detail != null) {
            detail_webView.loadUrl(detail);
        }
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ab.show();
                // The width is changed after show(), when the dialog window exists, to 300 dp
                // converted to pixels by CommonUtil.
                WindowManager.LayoutParams lp = ab.getWindow().getAttributes();
                lp.width = CommonUtil.dip2px(BusinessDetialActivity.this, 300);
                ab.getWindow().setAttributes(lp);
            }
        });
    }

    private void initView() {
        img_share = (ImageView) findViewById(R.id.img_share);
        title_name = (TextView) findViewById(R.id.title_name);
        rel_toolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The share dialog is built once and reused on every share tap; its inflated content
        // supplies the four share rows plus the copy and cancel entries.
        ab = (new AlertDialog.Builder(this)).create();
        View v = LayoutInflater.from(this).inflate(R.layout.share_list, null);
        ab.setView(v);
        rel_wx = (RelativeLayout) v.findViewById(R.id.rel_wx);
        rel_friend = (RelativeLayout) v.findViewById(R.id.rel_friend);
        rel_qq = (RelativeLayout) v.findViewById(R.id.rel_qq);
        rel_qqzone = (RelativeLayout) v.findViewById(R.id.rel_qqzone);
        tv_dismiss = (TextView) v.findViewById(R.id.tv_dismiss);
        tv_copy = (TextView) v.findViewById(R.id.tv_copy);
        copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Toolbar gets a fixed 56 dp height and a top margin equal to the status bar height from
        // CommonUtil, so it starts below the status bar.
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        rel_toolbar.setLayoutParams(ll);
        detail_webView = (WebView) findViewById(R.id.detail_webView);
        detail_webView.setWebViewClient(new WebViewClient() {
            //防止加载网页时调起系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the URL was handled by this explicit load.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden here and nothing shows it again, so later link navigations run
                // without a progress indicator.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void afterView() {
        title_name.setText(title);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ab.dismiss();
            }
        });
        // Each share row starts the share, shows a toast naming the target and closes the dialog;
        // the real outcome arrives later through the listener callbacks.
        rel_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_QQFriend();
                ToastUtils.toast(BusinessDetialActivity.this, "分享到QQ好友...");
                ab.dismiss();
            }
        });
        rel_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_WxFriend();
                ToastUtils.toast(BusinessDetialActivity.this, "分享到微信好友...");
                ab.dismiss();
            }
        });
        rel_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_CircleFriend();
                ToastUtils.toast(BusinessDetialActivity.this, "分享到朋友圈...");
                ab.dismiss();
            }
        });
        rel_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_Qzone();
                ToastUtils.toast(BusinessDetialActivity.this, "分享到QQ空间...");
                ab.dismiss();
            }
        });
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the page URL, not the page content, through the older android.text
                // ClipboardManager.
                copy.setText(detail);
                ab.dismiss();
                ToastUtils.toast(BusinessDetialActivity.this, "链接拷贝成功");
            }
        });
    }

    private void initSetting() {
        webSettings = detail_webView.getSettings();

        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width, and SINGLE_COLUMN
        // reflows content into one column.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
    }


    /**
     * 分享到QQ好友
     */
    private void share_QQFriend() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        // The QQ and QQ Zone methods pass the link through setTitleUrl, while the two WeChat
        // methods use setUrl.
        sp.setTitleUrl(detail);
        // An empty summary is replaced by a default text; the replacement is stored back in the
        // field, so every later share reuses it.
        if(summary.equals("")){
            summary="默认内容";
        }
        sp.setText(summary);
        sp.setImageUrl(thumb);
        sp.setImagePath("");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    /**
     * 分享到QQ空间
     */
    private void share_Qzone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        if(summary.equals("")){
            summary="默认内容";
        }
        sp.setText(summary);
        sp.setTitleUrl(detail);
        sp.setImageUrl(thumb);
        sp.setImagePath("");
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
    }

    /**
     * 分享到微信好友
     */
    private void share_WxFriend() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        // Unlike the QQ methods, no default text is substituted for an empty summary here.
        sp.setText(summary);
        sp.setImageData(null);
        sp.setImageUrl(thumb);
        sp.setImagePath("");
        sp.setUrl(detail);
        wechat.setPlatformActionListener(this);
        wechat.share(sp);
    }

    /**
     * 分享到朋友圈
     */
    private void share_CircleFriend() {
        Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(summary);
        sp.setImageData(null);
        sp.setImageUrl(thumb);
        sp.setImagePath("");
        sp.setUrl(detail);
        circle.setPlatformActionListener(this);
        circle.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        Message msg = new Message();
        // arg1 encodes the outcome (1 complete, 2 error, 3 cancel) and arg2 carries the action
        // code; handleMessage decodes both after UIHandler delivers the message.
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        // No platform is attached on error; handleMessage never reads obj.
        msg.arg1 = 2;
        msg.arg2 = i;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform palt, int i) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Maps a Platform action constant to its name, or UNKNOWN for any other value; handleMessage
     * uses it as the starting text.
     */
    public static String actionToString(int action) {
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
                return "ACTION_AUTHORIZING";
            case Platform.ACTION_GETTING_FRIEND_LIST:
                return "ACTION_GETTING_FRIEND_LIST";
            case Platform.ACTION_FOLLOWING_USER:
                return "ACTION_FOLLOWING_USER";
            case Platform.ACTION_SENDING_DIRECT_MESSAGE:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case Platform.ACTION_TIMELINE:
                return "ACTION_TIMELINE";
            case Platform.ACTION_USER_INFOR:
                return "ACTION_USER_INFOR";
            case Platform.ACTION_SHARE:
                return "ACTION_SHARE";
            default: {
                return "UNKNOWN";
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cases 1 to 3 overwrite this text, so the action name would only be shown for another
        // arg1 value; an error during ACTION_SHARE, for example, shows the failure text instead.
        String text = actionToString(msg.arg2);
        switch (msg.arg1) {
            case 1: {
                // 成功
                text = "分享成功";
                InfoMessage.showMessage(this,text);
                // After a successful share the activity closes.
                finish();
            }
            break;
            case 2: {
                // 失败
                text = "分享失败";
            }
            break;
            case 3: {
                // 取消
                text = "分享已取消";
            }
            break;
        }
        InfoMessage.showMessage(this,text);
        // Returns false, reporting to the caller that the message was not consumed.
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing when the activity is destroyed, so it is dismissed
        // before ShareSDK is stopped.
        if (ab!=null){
            ab.dismiss();
        }
// 退出时进行回收
        ShareSDK.stopSDK(this);
    }

    /**
     * Closes the page; the public signature with a View parameter is the form used by layout
     * onClick handlers.
     */
    public void goBack(View view){
        finish();
    }
}
