/*
 * Builds the account tab. The layout is inflated once and kept in a field, and each onCreateView
 * binds its widgets again, shows a loading dialog, requests account info to fill the user-name
 * label, and wires each settings row to its action. initView must run first: it finds the views
 * and creates the loading dialog that initData and its callbacks cancel. afterView prepares the
 * reusable call dialog that the dial row shows. Most rows open another activity; the cache row
 * measures and clears cache folders, and the service row first asks the server whether a shop
 * exists before opening the booking-progress screen.
 */
package cn.zenredex.panocooker.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.activity.AboutActivity;
import cn.zenredex.panocooker.activity.BookProgressActivity;
import cn.zenredex.panocooker.activity.CommonSettingActivity;
import cn.zenredex.panocooker.activity.HelpCenterActivity;
import cn.zenredex.panocooker.activity.IdeaBackActivity;
import cn.zenredex.panocooker.activity.NumberActivity;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.DataCleanManager;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ThridFragment extends Fragment {
    private View view, view1;
    private RelativeLayout rel_user_msg, rel_dial, rel_server, rel_common_set, rel_about, rel_cls_cache, rel_idea_back, rel_help_center, self_frg3_toolBar;
    private Button btn_dismiss, btn_call;
    private TextView tv_numPhone, tv_me_userName;
    private ImageView img_frg3_userPhoto;
    private String userName = "";
    private AlertDialog ab;
    private LoadingDialog ld;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, but the binding steps below still run
        // every time, so listeners and dialogs are built again for the same widgets.
        if (view == null)
            view = inflater.inflate(R.layout.main_bottom_bar_thrid, container, false);
        initView();
        afterView();
        initData();
        registerListener();
        // Height is 56 passed through dip2px; setting these params here replaces whatever layout
        // params the toolbar had in the XML.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(getActivity(), 56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(getActivity()), 0, 0); // 为状态栏留出空间
        self_frg3_toolBar.setLayoutParams(ll);
        // A kept view may still be attached to the container from an earlier creation, and adding
        // a view that already has a parent makes the framework throw, so it is detached before
        // being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 执行网络请求
     */
    private void initData() {
        // When offline, no request is made: the toast is shown, the loading dialog opened by
        // initView is closed at once, and the name label keeps its layout text.
        if (!CommonUtil.isNetworkConnected(getActivity())) {
            ToastUtils.toast(getActivity(), "网络连接异常，请检查网络");
            ld.cancel();
        } else {
            String homePath = "https://api.example/app/getAccountInfo";
            /** 对网络数据进行处理 **/
            Downloading.doClientGetCookie(homePath, getActivity(), new CallBack() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // If the response has no userName key, getString throws and the catch
                        // below only prints the trace, so userName keeps its previous value, which
                        // is initially empty.
                        userName = jsonObject.getString("userName");
                        tv_me_userName.setText("账号为： " + userName);
                        ld.cancel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(final String error) {
                    // 执行Toast
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.toast(getActivity(), error);
                            ld.cancel();
                        }
                    });
                }
            });
        }
    }

    /**
     * 控件相关设置初始化
     */

    private void initView() {
        self_frg3_toolBar = (RelativeLayout) view.findViewById(R.id.self_frg3_toolBar);
        rel_user_msg = (RelativeLayout) view.findViewById(R.id.rel_user_msg); //个人信息
        rel_idea_back = (RelativeLayout) view.findViewById(R.id.rel_idea_back);//意见反馈
        rel_common_set = (RelativeLayout) view.findViewById(R.id.rel_common_set); //通用设置
        rel_cls_cache = (RelativeLayout) view.findViewById(R.id.rel_cls_cache); //清除缓存
        rel_dial = (RelativeLayout) view.findViewById(R.id.rel_dial); //拨打电话
        rel_about = (RelativeLayout) view.findViewById(R.id.rel_about); //关于软件
        rel_server = (RelativeLayout) view.findViewById(R.id.rel_server); //服务进度
        rel_help_center = (RelativeLayout) view.findViewById(R.id.rel_help_center);//帮助中心
        img_frg3_userPhoto = (ImageView) view.findViewById(R.id.img_frg3_userPhoto);
        tv_me_userName = (TextView) view.findViewById(R.id.tv_me_userName);

        //添加loading动画
        ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
        ld.show();
    }

    /**
     * View创建后设置相关
     */

    private void afterView() {
        // One dialog and one content view are built here and reused for every dial click; the dial
        // row's listener attaches view1 and shows it.
        ab = new AlertDialog.Builder(getActivity()).create();
        view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dial_tip, null);
        btn_dismiss = (Button) view1.findViewById(R.id.btn_dismiss);
        btn_call = (Button) view1.findViewById(R.id.btn_call);
        tv_numPhone = (TextView) view1.findViewById(R.id.tv_numPhone);
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ab.dismiss();
            }
        });
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission; the dialog is dismissed
                // after the call activity is started.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "000-00000000"));
                startActivity(phoneIntent);
                ab.dismiss();
            }
        });
    }

    /**
     * 添加监听事件的方法
     */
    private void registerListener() {
        rel_user_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userName is whatever the account request stored, still empty if that request has
                // not succeeded.
                Intent intent = new Intent(getActivity(), NumberActivity.class);
                intent.putExtra("username", userName);
                startActivity(intent);
            }
        });

        rel_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopMessage();
            }
        });

        rel_common_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonSettingActivity.class);
                startActivity(intent);
            }
        });

        rel_help_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpCenterActivity.class);
                startActivity(intent);
            }
        });

        rel_cls_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The size comes from the folder cn.zenredex.panocooker/cache under the
                    // external storage root; any exception while measuring or building the dialog
                    // lands in the catch below, and then no dialog is shown.
                    long cacheSize = DataCleanManager.getFolderSize(new File(Environment.getExternalStorageDirectory(), "cn.zenredex.panocooker/cache"));
                    //显示缓存大小并确认是否清除
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("清除缓存");
                    builder.setMessage("当前缓存" + DataCleanManager.getFormatSize(cacheSize));
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //清除缓存
                            DataCleanManager.cleanInternalCache(getActivity());
                            DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory() + "/cn.zenredex.panocooker/cache");
                            dialog.dismiss();
                            ToastUtils.toast(getActivity(), "清除缓存成功");
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rel_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        rel_idea_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IdeaBackActivity.class);
                startActivity(intent);
            }
        });

        rel_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set again before each show, and the AlertDialog from afterView gets
                // view1 as its content again.
                tv_numPhone.setText("呼叫" + "000-00000000");
                ab.setView(view1);
                ab.show();
            }
        });
    }

    /**
     * Asks the server whether the user has a shop: success false shows the server's errMsg,
     * success with an empty data object shows a prompt to book a shoot first, and anything else
     * opens BookProgressActivity.
     */
    private void getShopMessage() {
        String homePath = "https://api.example/app/getShop";
        /** 对网络数据进行处理 **/
        Downloading.doClientGetCookie(homePath, getActivity(), new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("33333333", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getBoolean, getString and getJSONObject throw JSONException when a key is
                    // missing or has the wrong type; the catch only prints it, so no toast or
                    // screen follows.
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(getActivity(), jsonObject.getString("errMsg"));
                    } else {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // A data object with no keys serializes to exactly {}, so this string
                        // compare detects an empty object; for example a response with success
                        // true and data {} takes the prompt branch.
                        if (jsonData.toString().equals("{}")) {
                            ToastUtils.toast(getActivity(), "您暂未开启店铺,请先预约拍摄");
                        } else {
                            //跳入BookProgressActivity
                            Intent intent = new Intent(getActivity(), BookProgressActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(final String error) {
                // 执行Toast
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.toast(getActivity(), error);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are tied to the activity's window, so they are closed here to keep them
        // from outliving the fragment; the null checks cover destruction before initView or
        // afterView ran.
        if (ab != null)
            ab.dismiss();
        if (ld != null)
            ld.cancel();
    }
}
