/*
 * Lets the shop owner change the shop logo and front-desk phone, starting from the values held by
 * the shared shop object in MyApplication. Tapping the logo row offers camera or gallery; either
 * result goes through a crop step, and the cropped bitmap is shown as a preview and sets isPhoto.
 * Saving takes one of two paths: with no new logo it sends the update request with the current
 * image path; with one it first uploads the file at upFile in an AsyncTask, reads the thumbnail
 * path from the reply, then sends the same update request with that path. After the server
 * confirms, the shared shop object is updated so that other screens see the new values.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ImageLoaderUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺基本信息管理类
 */
public class ShopMg_msgActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult: SJ is the gallery pick, PZ is the camera shot and
     * RESOULT_PHOTO is the crop step that both of them lead into.
     */
    private static final int PZ = 1;
    private static final int RESOULT_PHOTO = 2;
    private static final int SJ = 0;
    private ImageView img_msg_logo;//头像
    private EditText edt_msg_phone;//前台显示电话
    private Bitmap bitmap;//拍摄完成后得到的位图
    /**
     * Set by the camera branch to a new file under external storage, or by the gallery branch to
     * the picked image's file path. This is the file sent on save, not the cropped bitmap, which
     * is only used for the preview.
     */
    private String upFile;//待上传图片的本地路径
    private Toolbar toolbar;
    private TextView smg_title;
    private RelativeLayout rel_msg_logo;//头部
    private TextView tv_save_data;//保存
    private LoadingDialog pd;
    /**
     * Becomes true only when a crop result with extras arrives. Nothing in this class sets it back
     * to false, so every later save in the same screen also takes the upload path.
     */
    private boolean isPhoto;// 判断是否更改头像

    /**
     * The thumbnail path returned by the upload. It is stored raw as the shop imagePath and, with
     * the image host put in front, as the display logo.
     */
    private String updateUrl;//logo的路径,保存时添加到链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_mg_msg);
        initToolbar();
        initView();
        afterView();
        registerListener();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //去除默认Title显示
        setTitle("");
    }

    private void initView() {
        // The title and save button are looked up inside the toolbar view rather than in the whole
        // layout.
        smg_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);//中间title
        tv_save_data = (TextView) findViewById(R.id.toolbar).findViewById(R.id.tv_save);//保存
        img_msg_logo = (ImageView) findViewById(R.id.img_msg_logo);//头像
        edt_msg_phone = (EditText) findViewById(R.id.edt_msg_phone);//电话
        rel_msg_logo = (RelativeLayout) findViewById(R.id.rel_msg_logo);//头部
    }

    private void afterView() {
        smg_title.setText("基本信息");//title
        //头像部分图片加载
        ImageLoaderUtil.disPlayBig(MyApplication.getShop().getLogo(), img_msg_logo);
        // An empty phone number shows the placeholder text in the editable field. Save reads
        // whatever the field holds, so unedited, that text is what gets sent.
        if (!MyApplication.getShop().getTel().equals("")) {
            edt_msg_phone.setText(MyApplication.getShop().getTel());
        } else {
            edt_msg_phone.setText("未填写");
        }
    }

    private void registerListener() {
        rel_msg_logo.setOnClickListener(this);
        tv_save_data.setOnClickListener(new View.OnClickListener() {//点击保存按钮
            @Override
            public void onClick(View v) {
                // A new dialog is made on every save tap. The field keeps only the latest one,
                // which is the one that onDestroy dismisses.
                pd = new LoadingDialog(ShopMg_msgActivity.this, R.layout.view_tips_loading);
                pd.setMessage("正在保存...");
                pd.show();
                if (!isPhoto) {//没有更改头像
                    // Only the phone number is URI-encoded; the id and logo path go into the query
                    // as they are. Sending the current imagePath lets the server keep the existing
                    // logo.
                    Downloading.doClientGetCookie("https://shop2.backend.example/app/updateShop?id=" + MyApplication.getShop().getId() + "&logo="
                            + MyApplication.getShop().getImagePath() + "&tel=" + Uri.encode(edt_msg_phone.getText().toString()), ShopMg_msgActivity.this, new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject2 = new JSONObject(s);
                                // The update reply signals its result with the key "success",
                                // whereas the upload reply uses "isSuccess".
                                if (!jsonObject2.getBoolean("success")) {
                                    ToastUtils.toast(ShopMg_msgActivity.this, jsonObject2.getString("errMsg"));
                                    pd.dismiss();
                                } else {
                                    // The local copy of the phone number changes only after the
                                    // server reports success.
                                    MyApplication.getShop().setTel(edt_msg_phone.getText().toString());
                                    ToastUtils.toast(ShopMg_msgActivity.this, "保存成功");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.toast(ShopMg_msgActivity.this, "数据解析异常");
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // The failure callback moves to the UI thread before it shows the
                            // toast and closes the dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(ShopMg_msgActivity.this, error);
                                    pd.dismiss();
                                }
                            });
                        }
                    });
                } else {//更改头像
                    // The upload runs in doInBackground. An IOException or JSONException is only
                    // printed and null is returned, which onPostExecute reports as a network
                    // error.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {

                            try {
                                // params[0] is the upload URL given to execute, and upFile is the
                                // local file to post.
                                String result = Downloading.post(upFile, params[0], ShopMg_msgActivity.this);

                                return result;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            if (s != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (!jsonObject.getBoolean("isSuccess")) {
                                        ToastUtils.toast(ShopMg_msgActivity.this, jsonObject.getString("errMsg"));
                                        pd.cancel();
                                    } else {
                                        // Only the first entry of the "files" array is read, and
                                        // its "thumbnail" value becomes the new logo path.
                                        JSONObject jsonObject1 = jsonObject.getJSONArray("files").getJSONObject(0);
                                        updateUrl = jsonObject1.getString("thumbnail");
                                        Downloading.doClientGetCookie("https://shop2.backend.example/app/updateShop?id=" + MyApplication.getShop().getId() + "&logo=" + updateUrl +
                                                "&tel=" + Uri.encode(edt_msg_phone.getText().toString()), ShopMg_msgActivity.this, new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                try {
                                                    JSONObject jsonObject2 = new JSONObject(s);
                                                    if (!jsonObject2.getBoolean("success")) {
                                                        ToastUtils.toast(ShopMg_msgActivity.this, jsonObject2.getString("errMsg"));
                                                        pd.cancel();
                                                    } else {
                                                        MyApplication.getShop().setTel(edt_msg_phone.getText().toString());
                                                        // imagePath keeps the raw server path for later
                                                        // update requests, while the logo gets the image
                                                        // host prefix for display.
                                                        MyApplication.getShop().setImagePath(updateUrl);
                                                        MyApplication.getShop().setLogo("https://images.backend.example" + updateUrl);
                                                        ToastUtils.toast(ShopMg_msgActivity.this, "保存成功");
                                                        pd.cancel();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtils.toast(ShopMg_msgActivity.this, "数据解析异常");
                                                    pd.cancel();
                                                }
                                            }

                                            @Override
                                            public void onFailed(String error) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.toast(ShopMg_msgActivity.this, error);
                                                        pd.cancel();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.toast(ShopMg_msgActivity.this, "数据解析异常");
                                    pd.cancel();
                                }
                            } else {
                                ToastUtils.toast(ShopMg_msgActivity.this, "网络连接异常，请检查网络");
                                pd.cancel();
                            }
                        }
                    }.execute("https://shop2.backend.example/file/fileUpload?cloudFolderId=11001");
                    //上传成功  将图片路径保存到服务器
                }
            }
        });
    }

    /**
     * 销毁当前activity；
     *
     * @param view
     */
    public void goBack(View view) {
        // Does the same as the hardware back key in onKeyUp: it finishes and sends a broadcast
        // with the app's action string.
        finish();
        Intent intent = new Intent();
        intent.setAction("cn.zenredex.panocooker");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_msg_logo://点击头像处；
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                // Item 0 starts the camera and item 1 the gallery. Item 2, "cancel", has no case,
                // so tapping it just closes the dialog.
                ad.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            case 0:

                                // The camera is used only when external storage is mounted. The
                                // photo goes into a "panocooker" folder there, named after the
                                // current time in milliseconds plus ".jpg".
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = Environment.getExternalStorageDirectory();
                                    File dir = new File(file, "panocooker");
                                    if (!dir.exists()) {
                                        dir.mkdir();
                                    }
                                    upFile = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                    Log.i("sssssssssssss", upFile);
                                    // EXTRA_OUTPUT makes the camera write the full image to
                                    // upFile, so the PZ result does not need the returned intent's
                                    // data.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFile)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intent, PZ);
                                } else {
                                    ToastUtils.toast(getBaseContext(), "SD卡不存在");
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                //意图跳转
                                startActivityForResult(intent, SJ);
                                break;
                        }
                    }
                });
                ad.create().show();// 显示对话框
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored. Fields already set, such
        // as the new upFile from the camera branch, stay as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SJ:
                    // The gallery returns a content URI. Querying its DATA column on the first row
                    // turns it into a filesystem path that can be uploaded.
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};

                    Cursor actualimagecursor = this.getContentResolver().query(uri, proj, null, null, null);

                    int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    actualimagecursor.moveToFirst();

                    upFile = actualimagecursor.getString(actual_image_column_index);
                    actualimagecursor.close();
//                   切割；
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, true);
                    break;
                case PZ:
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, true);
//                   拍照；
                    break;
                case RESOULT_PHOTO:
                    // The cropped bitmap comes back in the extras under "data". With no extras,
                    // neither the preview nor isPhoto changes.
                    Bundle bundle = data.getExtras();//获得裁剪后的位图
                    if (bundle != null) {
                        bitmap = bundle.getParcelable("data");
                        img_msg_logo.setImageBitmap(bitmap);//设置图片
                        isPhoto = true;
                    }
                    break;
            }
        }
    }

    /**
     * 实体返回键；
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes the screen and sends the same broadcast as goBack. Every key-up
        // returns true, so all keys count as handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                Intent intent = new Intent();
                intent.setAction("cn.zenredex.panocooker");
                sendBroadcast(intent);
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is closed when the activity is destroyed, so a save still in progress
        // does not leave its window attached to a dead activity.
        if (pd != null) {
            pd.dismiss();
        }
    }

}
