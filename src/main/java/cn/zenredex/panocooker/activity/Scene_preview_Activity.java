/*
 * Shows a shop's panorama preview page in a WebView and, in portrait, lets the user share it to
 * QQ, Qzone, WeChat or WeChat Moments, or copy its link. onCreate picks a layout by screen
 * orientation, finds the views, configures the WebView and loads the preview URL held by the
 * application's shop object; only the portrait branch calls afterView, which wires the share
 * button and the dialog's handlers. The four share_* fields are filled either from an Experience
 * extra (intent flags 2) or by the request in initData, and every share method reads them.
 * ShareSDK result callbacks are turned into Messages and posted through UIHandler to
 * handleMessage, which reports the outcome.
 */
package cn.zenredex.panocooker.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.InfoMessage;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Experience;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ChangeStatueBarColor;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Scene_preview_Activity extends AppCompatActivity  implements PlatformActionListener, Handler.Callback{

	private WebView webView;
	private WebSettings webSettings;
	private TextView tv_dismiss;
	private RelativeLayout rel_wx;
	private RelativeLayout rel_qq;
	private RelativeLayout rel_friend;
	private RelativeLayout rel_qqzone;
	private RelativeLayout self_frg1_toolBar;
	private ImageView img_share;
	private ClipboardManager copy;
	private TextView tv_copy;
	private TextView title_name;
	private LoadingDialog pd;

	private AlertDialog ab;

	private HashMap<String, Object> map;
	
	/**
	 * Link, title, text and image URL for every share target and for the copy action; they keep
	 * their last values until a share click refills them.
	 */
	private String share_url;
	private String share_title;
	private String share_text;
	private String share_image;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 屏幕的方向
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		// Landscape gets a fullscreen layout and no toolbar work; the share button and dialog
		// handlers are left unwired in this branch.
		if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_scene_preview1);
			getSupportActionBar().hide();
			initView();
		} else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_scene_preview);
			getSupportActionBar().hide();
			ChangeStatueBarColor.setColor(this, R.color.status_actionBar_color);
			ShareSDK.initSDK(getApplicationContext());
			initView();

			// Fixes the toolbar at 56dp tall and pushes it down by the status bar height, so it
			// sits below the recoloured status bar.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 56));
			ll.setMargins(0, CommonUtil.getStatusBarHeight(this), 0, 0);
			self_frg1_toolBar.setLayoutParams(ll);

			img_share = (ImageView) findViewById(R.id.img_share);
			
			//flags 为 1 时显示实景展示并隐藏分享按钮
			if(getIntent().getFlags() == 1){
				title_name.setText("实景展示");
				img_share.setVisibility(View.INVISIBLE);
			}else{
				title_name.setText(MyApplication.getShop().getTitle());
			}
			
			afterView();

		}

		// The loading dialog is shown before any page starts; it is cancelled either right away
		// when there is no preview URL, or by onPageStarted.
		pd = new LoadingDialog(this, R.layout.view_tips_loading);
		pd.show();

		initSetting();

		// An empty preview string means no panorama for this shop: the user is told so and nothing
		// is loaded.
		if(MyApplication.getShop().getPreview().equals("")){
			ToastUtils.toast(this, "暂未开通全景");
			pd.cancel();
		}else{
			webView.loadUrl(MyApplication.getShop().getPreview());
		}

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Replaces the default client so links open inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hides the loading dialog as soon as a page begins loading, not when it finishes.
				pd.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});
	}
	
	/**
	 * Fetches share content for the current shop by its id and copies it into the share fields;
	 * the fields change only when the response arrives, not before this method returns.
	 */
	private void initData(){
		ShareSDK.initSDK(this);
		map = new HashMap<String, Object>();
		Downloading.doClientGetCookie1("https://shop.example/app/share/getShareContent?id="+MyApplication.getShop().getId(), this, new CallBack() {
			
			@Override
			public void onSuccess(String data) {
				try {
					// Keys are read in order, so a missing key throws after the earlier fields
					// were already set; for example, without "image" the title and text are new
					// while image and URL keep their old values.
					JSONObject jsonObject1 = new JSONObject(data);
					share_title = jsonObject1.getString("title");
					share_text = jsonObject1.getString("introduce");
					share_image = jsonObject1.getString("image");
					share_url = jsonObject1.getString("shareUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(final String error) {
				// The error toast is posted to the UI thread, since the callback thread is not
				// assumed to be it; onSuccess only assigns fields and needs no such step.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.toast(Scene_preview_Activity.this, error);
					}
				});
				
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		// JavaScript is enabled because the preview page is loaded as a web page; wide viewport
		// plus overview mode fit it to the screen width.
		webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 适应内容大小

		webSettings.setDisplayZoomControls(false);
	}

	/**
	 * Shared by both orientations, so it only looks up views that exist in both layouts plus the
	 * share dialog.
	 */
	private void initView() {
		title_name = (TextView)findViewById(R.id.title_name);
		
		self_frg1_toolBar = (RelativeLayout) findViewById(R.id.self_frg1_toolBar);

		webView = (WebView) findViewById(R.id.scene_webView);

		// The share dialog is built once from its own inflated layout and reused for every share
		// click; its rows are found in that layout, not in the activity.
		ab = new AlertDialog.Builder(this).create();
		View v = LayoutInflater.from(this).inflate(R.layout.share_list, null);
		ab.setView(v);
		rel_wx = (RelativeLayout) v.findViewById(R.id.rel_wx);
		rel_friend = (RelativeLayout) v.findViewById(R.id.rel_friend);
		rel_qq = (RelativeLayout) v.findViewById(R.id.rel_qq);
		rel_qqzone = (RelativeLayout) v.findViewById(R.id.rel_qqzone);
		tv_dismiss = (TextView) v.findViewById(R.id.tv_dismiss);
		tv_copy = (TextView) v.findViewById(R.id.tv_copy);
		copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

	}

	private void afterView() {
		

		// Each click opens the dialog and then sets the share fields: from the Experience extra
		// when flags equal 2, otherwise by a new call to initData.
		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ab.show();
				// Width is set after show(), to 300dp converted to pixels, on every opening.
				WindowManager.LayoutParams lp = ab.getWindow().getAttributes();
				lp.width = CommonUtil.dip2px(Scene_preview_Activity.this, 300);
				ab.getWindow().setAttributes(lp);
				if(getIntent().getFlags() == 2){
					Experience experience = (Experience)getIntent().getSerializableExtra("experience");
					share_title = experience.getShareTitle();
					share_text = experience.getIntroduce();
					share_image = experience.getShareImage();
					share_url = experience.getShareUrl();
				}else{
					initData();
				}
			}
		});

		// 对话框中的取消按钮监听事件.
		tv_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ab.dismiss();
			}
		});

		rel_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_QQFriend();
				ToastUtils.toast(Scene_preview_Activity.this, "分享到QQ好友...");
				ab.dismiss();
			}
		});

		rel_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_WxFriend();
				ToastUtils.toast(Scene_preview_Activity.this, "分享到微信好友...");
				ab.dismiss();
			}
		});

		rel_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_CircleFriend();
				ToastUtils.toast(Scene_preview_Activity.this, "分享到朋友圈...");
				ab.dismiss();
			}
		});

		rel_qqzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_Qzone();
				ToastUtils.toast(Scene_preview_Activity.this, "分享到QQ空间...");
				ab.dismiss();
			}
		});
		tv_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies whatever share_url holds at this moment, which may still be the value
				// from an earlier click.
				copy.setText(share_url);

				ab.dismiss();
				ToastUtils.toast(Scene_preview_Activity.this, "链接拷贝成功");
			}
		});
	}
	
	//监听按钮的点击，开始分享
	
	private void share_QQFriend(){
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE); //分享的类型.非常重要
		sp.setTitle(share_title);
		sp.setTitleUrl(share_url);
		sp.setText(share_text);
		sp.setImageUrl(share_image);
		sp.setImagePath("");
		qq.setPlatformActionListener(this); // 设置分享事件回调
		qq.share(sp);  //执行分享
	}
	
	/**
	 * Same parameters as the QQ share, sent to Qzone, with the link again in setTitleUrl.
	 */
	private void share_Qzone(){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE); //分享的类型.非常重要
		sp.setTitle(share_title);
		sp.setText(share_text);
		sp.setTitleUrl(share_url);
		sp.setImageUrl(share_image);
		sp.setImagePath("");
		Platform qzone = ShareSDK.getPlatform (QZone.NAME);
		qzone.setPlatformActionListener(this); // 设置分享事件回调
		qzone.share(sp);
	}
	
	/**
	 * WeChat takes the link through setUrl rather than setTitleUrl; image data is cleared so the
	 * image URL is used.
	 */
	private void share_WxFriend(){
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE); //分享的类型.非常重要
		sp.setTitle(share_title);
		sp.setText(share_text);
		sp.setImageData(null);
		sp.setImageUrl(share_image);
		sp.setImagePath("");
		sp.setUrl(share_url);
		wechat.setPlatformActionListener(this); // 设置分享事件回调
		wechat.share(sp);
	}
	
	/**
	 * Identical to the WeChat friend share except that the target platform is WeChat Moments.
	 */
	private void share_CircleFriend(){
		Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE); //分享的类型.非常重要
		sp.setTitle(share_title);
		sp.setText(share_text);
		sp.setImageData(null);
		sp.setImageUrl(share_image);
		sp.setImagePath("");
		sp.setUrl(share_url);
		circle.setPlatformActionListener(this); // 设置分享事件回调
		circle.share(sp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both dialogs are closed here so no window stays attached to the destroyed activity; each
		// check covers a dialog that was never created.
		if (ab != null) {
			ab.dismiss();
		}
		if(pd != null){
			pd.cancel();
		}
		// Pairs with the initSDK calls made in onCreate and initData.
		ShareSDK.stopSDK(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The action name is the default text, kept only when arg1 is none of 1, 2 or 3.
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
			// Success shows its message and closes the activity; after the switch the same text is
			// shown once more, as it is for every case.
			case 1:
				// 成功
				text = "分享成功";
				InfoMessage.showMessage(this, text);
				finish();
				break;
			case 2:
				// 失败
				text = "分享失败";
				break;
			case 3:
				// 取消
				text = "分享已取消";
				break;
		}
		InfoMessage.showMessage(this, text);

		// Returning false reports that this callback did not mark the message as handled.
		return false;
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
		// Code 1 marks success in handleMessage; the action goes in arg2 and the platform in obj,
		// which handleMessage does not read.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Code 2 marks failure; no platform is attached to this message.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		// Code 3 marks cancellation.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Maps a ShareSDK action code to a readable name; codes without a case, such as 3, 4 or
	 * anything above 9, give "UNKNOWN", while 9 gives "ACTION_SHARE".
	 */
	public static String actionToString(int action) {
		String s = "UNKNOWN";
		switch (action) {
			case 1:
				s = "ACTION_AUTHORIZING";
				break;
			case 2:
				s = "ACTION_GETTING_FRIEND_LIST";
				break;
			case 5:
				s = "ACTION_SENDING_DIRECT_MESSAGE";
				break;
			case 6:
				s = "ACTION_FOLLOWING_USER";
				break;
			case 7:
				s = "ACTION_TIMELINE";
				break;
			case 8:
				s = "ACTION_USER_INFOR";
				break;
			case 9:
				s = "ACTION_SHARE";
				break;
		}
		return s;
	}

	/**
	 * Has the public void method taking a View shape that an android:onClick attribute in a layout
	 * requires; it just closes the screen.
	 */
	public void goBack(View view){
		finish();
	}
	
}
