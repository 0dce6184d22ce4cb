/*
 * Lets a shop edit the title, introduction and cover image used when its page is shared, and
 * previews them on two sets of views filled from MyApplication.getShop(). Title and text are
 * edited in EditWXActivity, and the nested ShareReceiver writes the edited values back through
 * static text views. A cover comes from the camera or the gallery, then passes through a crop step
 * in onActivityResult that sets isPhoto. On save without a new cover, the share fields are posted
 * at once; with one, the file at upFile is uploaded first and the returned url is posted instead.
 * The cached shop changes only when the server reports success.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the three edit rows itself; the save button gets its own listener in onCreate.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener{


     /**
      * Request codes passed to startActivityForResult and matched in onActivityResult: gallery
      * pick, camera capture, and the crop step that follows either one.
      */
     private static final int REQUEST_PICK_PHOTO = 0;
     private static final int REQUEST_CAMERA = 1;
     private static final int RESOULT_PHOTO = 2;
    private Toolbar toolbar;
    private TextView toolBar_title, sava;
    private ImageView img_share_cover,imageView7,img_cover;
    /**
     * Static so ShareReceiver, which holds no activity reference, can update them; they refer to
     * the views of the most recently created instance.
     */
    private static TextView tv_share_title,tv_share_content,tv_title,tv_content;
    private LoadingDialog savingDialog;
    private RelativeLayout rel_share_title, rel_share_content,rel_share_pic;
    /**
     * Filesystem path of the chosen photo, set before the camera starts or after a gallery pick,
     * and read by the upload in the save listener.
     */
    private String upFile;
    /**
     * Becomes true only after a crop returns a bitmap, and selects the upload-then-save branch.
     */
    private boolean isPhoto=false;
    private Bitmap bitmap;
    /**
     * Set as soon as save is tapped, whatever the server answers; after that, back and goBack
     * finish without asking.
     */
    private boolean isSave=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Order matters: afterView and registerListener use fields that initView assigns, so both
        // run after it.
        initToolBar();
        initView();
        afterView();
        registerListener();
        sava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every outcome below cancels this dialog again: server rejection, success, parse
                // failure and network failure.
                savingDialog.show();
                isSave=true;
                if (!isPhoto){
                    Map<String,String> map =new HashMap<>();
                    // Prefixing "" turns the numeric id into a string for the form map.
                    map.put("shopId", "" + MyApplication.getShop().getId());
                    map.put("title", tv_share_title.getText().toString());
                    // With no new cover, the shop's current image path is sent again, so only the
                    // title and introduction change.
                    map.put("image",MyApplication.getShop().getImagePath());
                    map.put("introduce", tv_share_content.getText().toString());
                    Downloading.doClientPostCookie("https://shop2.example/app/share/saveShare", map, ShareActivity.this, new CallBack() {
                        @Override
                        public void onSuccess(String info) {
                            try {
                                JSONObject jsonObject=new JSONObject(info);
                                // saveShare reports its result in a boolean "success" field, with
                                // an "errMsg" text on failure.
                                if (!jsonObject.getBoolean("success")){
                                        ToastUtils.toast(ShareActivity.this,jsonObject.getString("errMsg"));
                                        savingDialog.cancel();
                                }else {
                                    ToastUtils.toast(ShareActivity.this,"保存成功");
                                    savingDialog.cancel();
                                    // The cached shop changes only after the server accepts, so
                                    // other screens reading MyApplication.getShop() see what was
                                    // saved.
                                    MyApplication.getShop().setTitle(tv_share_title.getText().toString());
                                    MyApplication.getShop().setIntroduce(tv_share_content.getText().toString());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtils.toast(ShareActivity.this, "数据解析异常");
                                savingDialog.cancel();
                            }
                        }

                        @Override
                        public void onFailed(final String error) {
                            // onFailed hands its work to the UI thread before touching the toast
                            // and the dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(ShareActivity.this, error);
                                    savingDialog.cancel();
                                }
                            });

                        }
                    });
                }else {
                    // The upload runs off the UI thread; its only parameter is the upload URL
                    // passed to execute below.
                    new AsyncTask<String,Void,String>(){

                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                // Sends the file at upFile; an IO or JSON exception falls through
                                // to return null, which onPostExecute shows as a network error.
                                return (Downloading.post(upFile,params[0],ShareActivity.this));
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
                            if (s!=null){
                                try {
                                    JSONObject object=new JSONObject(s);
                                    // The upload response uses a different result key,
                                    // "isSuccess", than saveShare does.
                                    if (!object.getBoolean("isSuccess")){
                                        ToastUtils.toast(ShareActivity.this, object.getString("errMsg"));
                                        savingDialog.cancel();
                                    }else {
                                        // Only the first uploaded file is used; an empty array
                                        // makes get(0) throw a JSONException, which the catch
                                        // below handles.
                                        JSONArray array=object.getJSONArray("files");
                                        // Final so the nested callback can read it after the
                                        // second request returns.
                                        final JSONObject j= (JSONObject) array.get(0);
                                        Map<String,String> map =new HashMap<String, String>();
                                        map.put("shopId",""+ MyApplication.getShop().getId());
                                        map.put("title", tv_share_title.getText().toString());
                                        // Only the relative url goes into the share record sent to
                                        // the server.
                                        map.put("image", j.getString("url"));
                                        map.put("introduce", tv_share_content.getText().toString());
                                        Downloading.doClientPostCookie("https://shop2.example/app/share/saveShare", map, ShareActivity.this, new CallBack() {
                                            @Override
                                            public void onSuccess(String info) {
                                                try {
                                                    JSONObject jsonObject=new JSONObject(info);
                                                    if (!jsonObject.getBoolean("success")){
                                                        ToastUtils.toast(ShareActivity.this,jsonObject.getString("errMsg"));
                                                        savingDialog.cancel();
                                                    }else {
                                                        // The local copy joins "staticUrl" and "url": for
                                                        // staticUrl "S/" and url "a.jpg" the shop image
                                                        // becomes "S/a.jpg".
                                                        MyApplication.getShop().setImage(j.getString("staticUrl")+j.getString("url"));
                                                        ToastUtils.toast(ShareActivity.this,"修改成功");
                                                        savingDialog.cancel();
                                                        MyApplication.getShop().setTitle(tv_share_title.getText().toString());
                                                        MyApplication.getShop().setIntroduce(tv_share_content.getText().toString());
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtils.toast(ShareActivity.this, "数据解析异常");
                                                    savingDialog.cancel();
                                                }
                                            }

                                            @Override
                                            public void onFailed(final String error) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.toast(ShareActivity.this, error);
                                                        savingDialog.cancel();
                                                    }
                                                });

                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.toast(ShareActivity.this, "数据解析异常");
                                    savingDialog.cancel();
                                }
                            }else {
                                // A null result means doInBackground caught an exception, so this
                                // one message covers both IO and JSON failures of the upload.
                                ToastUtils.toast(ShareActivity.this, "网络连接异常，请检查网络");
                                savingDialog.cancel();
                            }
                        }
                    }.execute("https://shop2.example/file/fileUpload?cloudFolderId=11001");
                }
            }
        });
    }

    private void registerListener() {
        rel_share_title.setOnClickListener(this);
        rel_share_content.setOnClickListener(this);
        rel_share_pic.setOnClickListener(this);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        // The title and save views are searched inside the toolbar view, so the layout has to
        // place them there.
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        sava = (TextView) findViewById(R.id.toolbar).findViewById(R.id.tv_save);

        tv_share_title = (TextView) findViewById(R.id.tv_share_title);
        tv_share_content = (TextView) findViewById(R.id.tv_share_content);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        img_share_cover = (ImageView) findViewById(R.id.img_share_cover);
        img_cover=(ImageView)findViewById(R.id.img_cover);
        imageView7 =(ImageView)findViewById(R.id.imageView7);
        rel_share_title = (RelativeLayout) findViewById(R.id.rel_share_title);
        rel_share_content = (RelativeLayout) findViewById(R.id.rel_share_content);
        rel_share_pic=(RelativeLayout)findViewById(R.id.rel_share_pic);
        // Created once here and reused by every save; its message never changes.
        savingDialog=new LoadingDialog(this,R.layout.view_tips_loading);
        savingDialog.setMessage("正在保存...");
    }

    private void afterView() {
        toolBar_title.setText("微信分享内容编辑");
        tv_share_title.setText(MyApplication.getShop().getTitle());
        tv_title.setText(MyApplication.getShop().getTitle());
        tv_share_content.setText(MyApplication.getShop().getIntroduce());
        tv_content.setText(MyApplication.getShop().getIntroduce());
        // The share preview and the second preview show the same image and text, so both views of
        // each pair are filled.
        ImageLoaderUtil.disPlayBig(MyApplication.getShop().getImage(),img_share_cover);
        ImageLoaderUtil.disPlayBig(MyApplication.getShop().getImage(),img_cover);
        ImageLoaderUtil.disPlayBig(MyApplication.getShop().getLogo(),imageView7);
    }

    @Override
    public void onClick(View v) {
        // The picture row offers camera, gallery or cancel; the title and content rows open
        // EditWXActivity with flag 1 or 2.
        switch (v.getId()){
            case R.id.rel_share_pic:
                AlertDialog.Builder ad=new AlertDialog.Builder(this);
                ad.setItems(new String[]{"拍照","从相册选择","取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // The camera writes to external storage, so nothing starts unless
                                // that storage is mounted.
                                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file=Environment.getExternalStorageDirectory();
                                    File photo=new File(file,"panocooker");
                                    // Only the single panocooker folder is created; its parent is
                                    // the storage root taken just above.
                                    if (!photo.exists()){
                                        photo.mkdir();
                                    }
                                    // The current time in milliseconds names the file, so 1000
                                    // gives ".../panocooker/1000.jpg"; REQUEST_CAMERA later reads
                                    // upFile rather than the returned intent.
                                    upFile=photo.getPath()+"/"+System.currentTimeMillis()+".jpg";
                                    // EXTRA_OUTPUT asks the camera app to save the full picture at
                                    // that file.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(upFile)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                }else {
                                    ToastUtils.toast(getBaseContext(),"SD卡不存在");
                                }
                                break;
                            case 1:
                                // The third item, cancel, has no case, so picking it only closes
                                // the dialog.
                                Intent photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photo, REQUEST_PICK_PHOTO);
                                break;
                        }
                    }
                });
                ad.create().show();
                break;
            case R.id.rel_share_title:
                Intent intent=new Intent(this,EditWXActivity.class);
                // The flag tells EditWXActivity which field to edit; ShareReceiver compares the
                // same values 1 and 2.
                intent.setFlags(1);
                startActivity(intent);
                break;
            case R.id.rel_share_content:
                Intent intent1=new Intent(this,EditWXActivity.class);
                intent1.setFlags(2);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving upFile and isPhoto as they were.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_PICK_PHOTO:
                    // Resolves the picked content URI to a file path through the DATA column,
                    // because both the crop and the upload take a path.
                    Cursor cursor=getContentResolver().query(data.getData(),new String[]{MediaStore.Images.Media.DATA},null, null,null);
                    cursor.moveToFirst();
                    upFile=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.i("xiangce",upFile);
                    cursor.close();
                    // Both sources feed the same crop request, so RESOULT_PHOTO handles the final
                    // image in one place.
                    CommonUtil.startPhotoZoom(this,Uri.fromFile(new File(upFile)),RESOULT_PHOTO,true);
                    break;
                case REQUEST_CAMERA:
                    CommonUtil.startPhotoZoom(this,Uri.fromFile(new File(upFile)),RESOULT_PHOTO,true);
                    break;
                case RESOULT_PHOTO:
                    // The crop returns its image as a Bitmap under the "data" extra; without
                    // extras nothing changes. The bitmap is only displayed, and save uploads the
                    // file at upFile.
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        bitmap = bundle.getParcelable("data");
                        img_share_cover.setImageBitmap(bitmap);
                        img_cover.setImageBitmap(bitmap);
                        isPhoto=true;
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for every key release consumes them all; back finishes at once after a
        // save and asks for confirmation otherwise.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isSave){
                    finish();
                }else {
                    AlertDialog.Builder builder=new AlertDialog.Builder(this);
                    builder.setMessage("内容未保存，是否返回?");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
        }
        return true;
    }

    /**
     * Repeats the back-key check: finish after a save, otherwise ask before leaving.
     */
    public void goBack(View view){
        if (isSave){
            finish();
        }else {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("内容未保存，是否返回?");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the loading dialog from outliving the window while a request is
        // still pending.
        if (savingDialog!=null){
            savingDialog.cancel();
        }
    }

    /**
     * Writes edited text from a broadcast into the static views; flag 1 carries the "title" extra
     * and flag 2 the "content" extra.
     */
    public static class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags are compared exactly, including FLAG_EXCLUDE_STOPPED_PACKAGES (16), so 17
            // updates the title pair and 18 the content pair; any other value is ignored.
            if (intent.getFlags()==(1 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES)){
                tv_share_title.setText(intent.getStringExtra("title"));
                tv_title.setText(intent.getStringExtra("title"));
            }else if (intent.getFlags()==(2 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES)){
                tv_share_content.setText(intent.getStringExtra("content"));
                tv_content.setText(intent.getStringExtra("content"));
            }
        }
    }
}
