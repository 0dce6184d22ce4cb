/*
 * Shows and edits one shop item, whose id comes from the launching intent. initData fetches the
 * item and fills the name field, title, picture and the Norms list displayed by GoodDetailAdapter.
 * The user can add blank entries, and can take or pick a photo that is then cropped. Saving checks
 * the name and every entry, then posts a form to addGoods. If a cropped photo exists, the file at
 * upFile is uploaded first and its returned thumbnail URL is posted; otherwise the previously
 * loaded picUrl is reused. After a successful save the activity finishes and sends a broadcast.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.GoodDetailAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Norms;
import cn.zenredex.panocooker.entity.UpGood;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ChangeStatueBarColor;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ImageLoaderUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class GoodDisActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Item name input; save refuses an empty value and otherwise posts its text as the "name"
     * field.
     */
    private EditText edt_good_name;
    private ListView listView;
    /**
     * Entries parsed from the server; initData refills this same object in place, so the reference
     * given to the adapter in initAdapter never changes.
     */
    private List<Norms> list = new ArrayList<>();
    /**
     * Rebuilt from list on every save and serialized by Gson into the "normsJson" form field.
     */
    private List<UpGood> upList = new ArrayList<>();
    private GoodDetailAdapter goodDetailAdapter;
    private RelativeLayout rel_add_normal;
    private ImageView img_good;

    /**
     * Path of the picture to upload: either the camera output file chosen before launching the
     * camera or the gallery file path. It is written to the saved state and restored in onCreate,
     * so the path survives if the activity is recreated while the camera is open.
     */
    private String upFile;

    /**
     * Request codes for the gallery (SJ), the camera (PZ) and the crop step; onActivityResult
     * tells the three results apart only through these distinct values.
     */
    private static final int SJ = 0;
    private static final int PZ = 1;
    private static final int RESOULT_PHOTO = 2;

    private TextView tv_save;
    private RelativeLayout rel_toolbar;
    private String name;
    /**
     * Starts empty, becomes thumbURL from the loaded item or the uploaded thumbnail, and is posted
     * as "thumb"; if loading failed and no photo was taken, the empty string is sent.
     */
    private String picUrl = "";
    private int id;
    private TextView title_name;

    /**
     * Cropped image shown in img_good; the upload sends the file at upFile, not this bitmap.
     */
    private Bitmap bitmap;

    /**
     * Set to true only when a crop result carries data, and never reset; on save it selects the
     * upload-then-post path instead of the direct post.
     */
    private boolean isPhoto = false;
    /**
     * pd covers saving, ld covers the initial load; each network branch cancels the matching
     * dialog itself.
     */
    private LoadingDialog pd, ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a fresh start, or the path saved in onSaveInstanceState when the activity is
        // recreated.
        upFile = savedInstanceState == null ? null : savedInstanceState.getString("upFile");
        //键盘出现时平移窗口，不挤压布局组件
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_good_dis);
        getSupportActionBar().hide();
        ChangeStatueBarColor.setColor(this,R.color.status_actionBar_color);

        // Defaults to -1 when the intent carries no "id"; the value is sent unchecked in both the
        // detail request and the save form.
        id = getIntent().getIntExtra("id",-1);


        // Views must be found before listeners and the adapter use them; initData runs last
        // because its callbacks touch the adapter and ld.
        initView();
        registerListener();
        initAdapter();
        // Toolbar height is 56 dp converted to pixels for this screen's density.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 56));
        //Toolbar与状态栏的沉浸：通过设置高度和上边距
        ll.setMargins(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        rel_toolbar.setLayoutParams(ll);

        initData();
    }

    /**
     * All three clickable views share this activity's onClick, which dispatches on the view id.
     */
    private void registerListener() {
        rel_add_normal.setOnClickListener(this);
        img_good.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    private void initAdapter() {
        goodDetailAdapter = new GoodDetailAdapter(this, list);
        listView.setAdapter(goodDetailAdapter);
    }


    /**
     * Finds the views and creates both dialogs. ld is shown at once and stays up until one of
     * initData's callbacks cancels it.
     */
    private void initView() {
        rel_toolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        img_good = (ImageView) findViewById(R.id.img_good);
        edt_good_name = (EditText) findViewById(R.id.edt_good_name);
        listView = (ListView) findViewById(R.id.good_listView);
        rel_add_normal = (RelativeLayout) findViewById(R.id.rel_add_normal);
        tv_save = (TextView) findViewById(R.id.tv_save);

        title_name = (TextView) findViewById(R.id.title_name);
        ld=new LoadingDialog(GoodDisActivity.this,R.layout.view_tips_loading);
        pd = new LoadingDialog(GoodDisActivity.this ,R.layout.view_tips_loading);
        title_name.setText("");
        pd.setMessage("正在保存...");
        ld.show();
    }

    private void initData(){
        // GET request with the item id appended to the query string; the callback handles the raw
        // response text.
        Downloading.doClientGetCookie1("https://shop.example/app/goods/getGoodsDetail?id=" +id , this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("ddddddddd",s);
                // An empty body is reported as a parse error, just like malformed JSON.
                if(!s.equals("")){
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        // getString and getJSONArray throw JSONException when "name", "thumbURL",
                        // "thumb" or "norms" is missing, which lands in the catch that toasts and
                        // closes ld.
                        name = jsonObject1.getString("name");
                        edt_good_name.setText(name);
                        title_name.setText(name);
                        // Two different keys are used: thumbURL is stored for resending on save,
                        // while thumb is the image actually displayed.
                        picUrl = jsonObject1.getString("thumbURL");
                        ImageLoaderUtil.disPlayBig(jsonObject1.getString("thumb"),img_good);
                        Gson g = new Gson();
                        // The TypeToken subclass supplies the generic ArrayList<Norms> type that
                        // Gson needs, since a plain class literal cannot carry the element type.
                        List<Norms> temp = g.fromJson(jsonObject1.getJSONArray("norms").toString(), new TypeToken<ArrayList<Norms>>() {}.getType());
                        // Clearing before addAll makes a repeated load replace the entries instead
                        // of appending to them.
                        list.clear();
                        list.addAll(temp);
                        goodDetailAdapter.notifyDataSetChanged();
                        ld.cancel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.toast(GoodDisActivity.this, "数据解析异常");
                        ld.cancel();
                    }
                } else {
                    ToastUtils.toast(GoodDisActivity.this, "数据解析异常");
                    ld.cancel();
                }
            }

            @Override
            public void onFailed(final String s) {
                // Switches to the UI thread before showing the toast and closing the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(GoodDisActivity.this, s);
                        ld.cancel();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_add_normal://添加属性
                // A new entry starts with null name and price, so save rejects it until both are
                // filled in.
                Norms norms = new Norms();
                goodDetailAdapter.addItem(norms);
                goodDetailAdapter.notifyDataSetChanged();
                break;
            case R.id.img_good://商品照片
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:    //先验证手机是否有sdcard
                                // The camera branch only runs when external storage is mounted,
                                // because the photo is written there.
                                String status= Environment.getExternalStorageState();
                                if(status.equals(Environment.MEDIA_MOUNTED)){
                                    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    //下面这句指定调用相机拍照后的照片存储的路径
                                    File file = Environment.getExternalStorageDirectory();
                                    // Photos go into a "shopapp" folder at the external storage
                                    // root, which is created on first use.
                                    File photo = new File(file, "shopapp");
                                    if (!photo.exists()) {
                                        photo.mkdir();
                                    }
                                    // The millisecond timestamp gives each capture a new name such
                                    // as shopapp/<millis>.jpg. The path is kept in upFile because
                                    // the PZ result does not return it.
                                    upFile = photo.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(upFile)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
                                    startActivityForResult(intent,PZ);
                                }else{
                                    ToastUtils.toast(getBaseContext(), "SD卡不存在");

                                }
                                break;
                            case 1:    //从相册选择
                                // The gallery result comes back as a content URI and is turned
                                // into a file path in onActivityResult.
                                Intent photo = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photo, SJ);
                                break;
                            default:
                                break;
                        }
                    }
                });

                ad.create().show();
                break;
            case R.id.tv_save://保存商品信息
                // Only an exactly empty string is rejected; a name made only of spaces passes.
                if (edt_good_name.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请填写商品名称");
                } else {
                    Boolean boo = true;
                    // Stops at the first entry whose name or price is null. An empty list passes
                    // and saves with no entries.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getNormsName() == null || list.get(i).getNormsPrice() == null) {
                            ToastUtils.toast(this, "请完善规格信息");
                            boo = false;
                            break;
                        }
                    }
                    if (boo) {
                        // pd stays visible until one of the network callbacks below cancels it.
                        pd.show();
                        upList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            UpGood upGood = new UpGood();
                            upGood.setName(list.get(i).getNormsName());
                            upGood.setPrice(list.get(i).getNormsPrice());
                            upList.add(upGood);
                        }

                        final Gson gson = new Gson();

                        // The form is shared by both branches; it is final so the anonymous
                        // classes can capture it.
                        final Map<String, String> map = new HashMap<>();
                        if (isPhoto) {
                            // The upload runs in doInBackground off the UI thread, and
                            // onPostExecute handles the result on the UI thread.
                            new AsyncTask<String, Void, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    try {
                                        // Uploads the file at upFile to the URL passed to execute.
                                        // An IOException or JSONException makes this return null,
                                        // which onPostExecute reports as a network error.
                                        return Downloading.post(upFile, params[0], GoodDisActivity.this);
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
                                            // The upload response signals its result with
                                            // "isSuccess", while the save response below uses
                                            // "success".
                                            if (!jsonObject.getBoolean("isSuccess")) {
                                                ToastUtils.toast(GoodDisActivity.this, jsonObject.getString("errMsg"));
                                                pd.cancel();
                                            } else {
                                                // Only the first uploaded file's "thumbnail" is
                                                // used, and it replaces picUrl before the form is
                                                // built.
                                                JSONObject jsonObject1 = jsonObject.getJSONArray("files").getJSONObject(0);
                                                picUrl = jsonObject1.getString("thumbnail");

                                                map.put("id", "" + id);
                                                map.put("thumb", picUrl);
                                                map.put("name", edt_good_name.getText().toString());
                                                map.put("shopId", "" + MyApplication.getShop().getId());
                                                map.put("normsJson", gson.toJson(upList));
                                                // Posts the same form as the no-photo branch, but
                                                // only after the upload has produced the new
                                                // thumbnail URL.
                                                Downloading.doClientPostCookie("https://shop.example/app/goods/addGoods", map, GoodDisActivity.this, new CallBack() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(s);
                                                            if (!jsonObject.getBoolean("success")) {
                                                                ToastUtils.toast(GoodDisActivity.this, jsonObject.getString("errMsg"));
                                                                pd.cancel();
                                                            } else {

                                                                ToastUtils.toast(GoodDisActivity.this, "保存成功");
                                                                pd.cancel();
                                                                // The activity finishes and then broadcasts the
                                                                // "cn.zenredex.goodManager" action to any receiver
                                                                // registered for it.
                                                                finish();
                                                                Intent intent = new Intent();
                                                                intent.setAction("cn.zenredex.goodManager");
                                                                intent.setFlags(2 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                                                                sendBroadcast(intent);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                    @Override
                                                    public void onFailed(final String s) {
                                                        // Failure callbacks hop to the UI thread before
                                                        // showing the toast and closing pd.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtils.toast(GoodDisActivity.this, s);
                                                                pd.cancel();
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            pd.cancel();
                                        }
                                    } else {
                                        ToastUtils.toast(GoodDisActivity.this, "网络连接异常，请检查网络");
                                        pd.cancel();
                                    }
                                }
                            }.execute("https://shop.example/file/fileUpload?cloudFolderId=11001");

                        } else {
                            // Without a new photo, the thumbnail URL from the initial load is sent
                            // unchanged.
                            map.put("id", "" + id);
                            map.put("thumb", picUrl);
                            map.put("name", edt_good_name.getText().toString());
                            map.put("shopId", "" + MyApplication.getShop().getId());
                            map.put("normsJson", gson.toJson(upList));
                            // Posts the form to addGoods. A "success" of false shows the server's
                            // errMsg and keeps the screen open.
                            Downloading.doClientPostCookie("https://shop.example/app/goods/addGoods", map, this, new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        if (!jsonObject.getBoolean("success")) {
                                            ToastUtils.toast(GoodDisActivity.this, jsonObject.getString("errMsg"));
                                            pd.cancel();
                                        } else {

                                            ToastUtils.toast(GoodDisActivity.this, "保存成功");
                                            pd.cancel();
                                            finish();
                                            Intent intent = new Intent();
                                            intent.setAction("cn.zenredex.goodManager");
                                            intent.setFlags(2 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                                            sendBroadcast(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailed(final String s) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.toast(GoodDisActivity.this, s);
                                            pd.cancel();
                                        }
                                    });

                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from all three requests are ignored here, leaving the
        // previous image and upFile untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SJ://相册获取图片
                // Resolves the picked content URI to a file path. When it cannot be resolved, the
                // user is told and no crop starts.
                upFile = CommonUtil.getImagePath(this, data.getData());
                if (upFile == null) {
                    ToastUtils.toast(this, "无法读取所选图片");
                    break;
                }
                Log.i("xiangce", upFile);
                // Both sources continue into the crop step, whose result returns with
                // RESOULT_PHOTO.
                CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, true);
                break;
            case PZ://拍照

                // Relies on upFile being the path chosen before the camera launched, or restored
                // from saved state after recreation.
                CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, true);
                break;
            case RESOULT_PHOTO:
                // The crop result delivers the image as a parcelable under "data" in the extras.
                // When there are no extras, isPhoto stays false and save keeps the old picUrl.
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    bitmap = bundle.getParcelable("data");
                    img_good.setImageBitmap(bitmap);
                    isPhoto = true;
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate, so the camera output path is not lost on
        // recreation.
        outState.putString("upFile", upFile);
    }

    @Override
    protected void onDestroy() {
        // Dismissing both dialogs here stops a dialog window from outliving its destroyed
        // activity.
        super.onDestroy();
        if(pd!=null){
            pd.dismiss();
        }
        if(ld!=null){
            ld.dismiss();
        }
    }
    /**
     * Its public (View) signature fits an android:onClick handler; it simply closes the screen
     * without saving.
     */
    public void goBack (View view){
        this.finish();
    }
}
