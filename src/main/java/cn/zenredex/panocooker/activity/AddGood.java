/*
 * Collects a good's picture, name and one or more priced specs, then saves them in two network
 * steps. Choosing a picture by camera or gallery sets upFile, sends the image through a crop step
 * and shows the cropped bitmap, while upFile survives recreation through the saved state. On save
 * the form is checked, the spec rows are copied into upList, the file at upFile is uploaded in an
 * AsyncTask, and the returned thumbnail plus the name, shop id and specs as JSON are posted in a
 * second request. The loading dialog pd opens before the upload and is closed by the result
 * branches.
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
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品的类
 */

public class AddGood extends AppCompatActivity implements View.OnClickListener {

    //获取控件的一系列
    private RelativeLayout rel_toolbar;
    private ImageView img_good;
    private EditText edt_good_name;
    private ListView listView;
    private RelativeLayout rel_add_normal;
    private TextView tv_save;

    /**
     * Cropped image from the crop step's "data" extra, shown in img_good; the upload call is
     * handed upFile, not this bitmap.
     */
    private Bitmap bitmap;
    /**
     * Path of the chosen picture: either the file the camera was told to write or the gallery
     * image's filesystem path; it is set before the crop and read again by the upload.
     */
    private String upFile;
    private GoodDetailAdapter goodDetailAdapter;
    /**
     * The adapter is built over this list, and the save step validates and copies the Norms it
     * reads from it.
     */
    private List<Norms> list = new ArrayList<>();
    /**
     * Rebuilt from list on each save and serialized by Gson into the normsJson form field.
     */
    private List<UpGood> upList = new ArrayList<>();
    private LoadingDialog pd;
    /**
     * Request codes for startActivityForResult: SJ for the gallery, PZ for the camera,
     * RESOULT_PHOTO for the crop; onActivityResult switches on them.
     */
    private static final int SJ = 0;
    private static final int PZ = 1;
    private static final int RESOULT_PHOTO = 2;

    /**
     * Thumbnail address taken from the upload response; it stays empty until an upload succeeds.
     */
    private String picUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_good);
        // The camera may outlive this screen: the path it writes to comes back with the state.
        upFile = savedInstanceState == null ? null : savedInstanceState.getString("upFile");
        //隐藏掉toolbar
        getSupportActionBar().hide();
        ChangeStatueBarColor.setColor(AddGood.this,R.color.status_actionBar_color);
        initView();
        initAdapter();
        initNorm();
        register();
        // Gives the toolbar a fixed 56 dp height, converted to pixels, and pushes it down by the
        // status bar height.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this,56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        rel_toolbar.setLayoutParams(ll);
    }

    /**
     * 初始化一个规格
     */
    private void initNorm() {
        // Starts the form with one empty spec row, so the user has a row to fill before saving.
        Norms norms = new Norms();
        goodDetailAdapter.addItem(norms);
        goodDetailAdapter.notifyDataSetChanged();
    }

    private void initView() {
        rel_toolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        img_good = (ImageView) findViewById(R.id.img_good);
        edt_good_name = (EditText) findViewById(R.id.edt_good_name);
        listView = (ListView) findViewById(R.id.good_listView);
        rel_add_normal = (RelativeLayout) findViewById(R.id.rel_add_normal);
        tv_save = (TextView) findViewById(R.id.tv_save);
        listView = (ListView) findViewById(R.id.good_listView);
        // The loading dialog is created once here and reused for every save attempt.
        pd=new LoadingDialog(this,R.layout.view_tips_loading);
        pd.setMessage("正在保存...");
    }

    private void initAdapter() {
        goodDetailAdapter = new GoodDetailAdapter(this, list);
        listView.setAdapter(goodDetailAdapter);
    }

    /**
     * 添加监听
     */
    private void register() {
        rel_add_normal.setOnClickListener(this);
        img_good.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Checks run in order: a picture is set, the name is not the empty string, then
                // every spec row is complete; the first failure shows a toast and no request is
                // sent. A name of only spaces passes.
                if (img_good.getDrawable() == null) {
                    ToastUtils.toast(this  , "请添加商品图片");
                } else if (edt_good_name.getText().toString().equals("")) {
                    ToastUtils.toast(this  , "请填写商品名称");
                } else {
                    // A row counts as complete when its name and price are both non-null; the
                    // first incomplete row returns from onClick before pd.show(), so nothing is
                    // uploaded.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getNormsName() != null && list.get(i).getNormsPrice() != null) {

                        } else {
                            ToastUtils.toast( this , "请完善规格信息");
                            return;
                        }
                    }
                    //开始上传数据
                    pd.show();
                    //清空list中的,然后再添加
                    upList.clear();
                    // Only the name and price of each Norms are carried into the UpGood sent to
                    // the server.
                    for (int i = 0; i < list.size(); i++) {
                        UpGood upGood = new UpGood();
                        upGood.setName(list.get(i).getNormsName());
                        upGood.setPrice(list.get(i).getNormsPrice());
                        upList.add(upGood);
                    }
                    // Declared final so the anonymous AsyncTask and CallBack can reach them; map
                    // is filled only after the upload succeeds.
                    final Gson gson = new Gson();
                    final Map<String, String> map = new HashMap<>();
                    //先上传图片，再保存商品到服务器上面
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                // Uploads the picture at upFile to the address passed to
                                // execute(); an IOException or JSONException is printed and null
                                // is returned, which onPostExecute reports as a network failure.
                                return Downloading.post(upFile, params[0], AddGood.this);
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
                            // Runs on the UI thread; a null result means the upload threw, so the
                            // network toast is shown and the dialog closed.
                            if (s != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The upload reply is judged by its "isSuccess" flag; when
                                    // false, its "errMsg" is shown and the save stops here.
                                    if (!jsonObject.getBoolean("isSuccess")) {
                                        ToastUtils.toast(AddGood.this  , jsonObject.getString("errMsg"));
                                        pd.cancel();
                                    } else {
                                        // Uses the "thumbnail" of the first entry in "files"; a
                                        // missing key or an empty array throws JSONException,
                                        // caught below, which closes the dialog without a toast.
                                        JSONObject jsonObject1 = jsonObject.getJSONArray("files").getJSONObject(0);
                                        picUrl = jsonObject1.getString("thumbnail");
                                        map.put("thumb", picUrl);
                                        map.put("name", edt_good_name.getText().toString());
                                        // The shop id comes from the shop held in MyApplication
                                        // and is turned into a string by concatenation.
                                        map.put("shopId", MyApplication.getShop().getId() + "");
                                        map.put("normsJson", gson.toJson(upList));
                                        // Second step: posts the thumbnail, name, shop id and
                                        // specs JSON through the cookie-carrying client; the
                                        // result arrives in the CallBack below.
                                        Downloading.doClientPostCookie("https://shop.example/app/goods/addGoods" , map , AddGood.this , new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(s);
                                                    // This reply is judged by its "success" key, not
                                                    // "isSuccess" as in the upload reply.
                                                    if(!jsonObject.getBoolean("success")){
                                                        ToastUtils.toast(AddGood.this  , jsonObject.getString("errMsg"));
                                                        pd.cancel();
                                                    }else{
                                                        ToastUtils.toast(AddGood.this, "保存成功");
                                                        // After a successful save the activity finishes and
                                                        // broadcasts action "cn.zenredex.goodManager", so
                                                        // receivers of that action learn a good was added.
                                                        finish();
                                                        pd.cancel();
                                                        Intent intent = new Intent();
                                                        intent.setAction("cn.zenredex.goodManager");
                                                        intent.setFlags(1 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                                                        sendBroadcast(intent);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailed(final String s) {
                                                // The toast and the dialog close are run on the UI
                                                // thread through runOnUiThread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.toast(AddGood.this  , s);
                                                        pd.cancel();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Any parse error in the upload reply only closes the dialog;
                                    // no message is shown.
                                    e.printStackTrace();
                                    pd.cancel();
                                }
                            } else {
                                ToastUtils.toast(AddGood.this, "网络连接异常，请检查网络");
                                pd.cancel();
                            }
                        }
                    }.execute("https://shop.example/file/fileUpload?cloudFolderId=11001");
                }
                break;
            case R.id.img_good:
                //选择图片
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                // Item indexes map to cases: 0 opens the camera, 1 the gallery, and 2 (cancel)
                // falls to default and does nothing.
                ad.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //拍照上传
                                Intent intent;
                                // 判断存储卡是否可以用，可用进行存储
                                if (Environment.getExternalStorageState().equals(
                                        android.os.Environment.MEDIA_MOUNTED)) {
                                    // The camera is used only while external storage is mounted,
                                    // because the photo is written there.
                                    intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 从文件中创建uri
                                    File file = Environment
                                            .getExternalStorageDirectory();
                                    // 创建目录
                                    File photo = new File(file, "panocooker");
                                    // Creates the panocooker folder under the external storage
                                    // root on first use.
                                    if (!photo.exists()) {
                                        photo.mkdir();
                                    }
                                    //照片的名字
                                    upFile = photo.getPath() + "/"
                                            + System.currentTimeMillis() + ".jpg";
                                    // The file is named by System.currentTimeMillis(), so each
                                    // shot gets a new path; the camera writes the full picture
                                    // there through EXTRA_OUTPUT, and the PZ result reads upFile
                                    // back.
                                    Uri uri = Uri.fromFile(new File(upFile));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    startActivityForResult(intent, PZ);
                                } else {
                                    ToastUtils.toast(getBaseContext(), "SD卡不存在");
                                }
                                break;
                            case 1:
                                //从相册中选择
                                Intent photo = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The gallery pick returns a content Uri in data, which the SJ
                                // case turns into a path.
                                startActivityForResult(photo, SJ);
                                break;
                            default:
                                break;
                        }
                    }
                });
                ad.create().show();
                break;
            case R.id.rel_add_normal:
                // Each tap appends another empty spec row that must be filled before saving.
                Norms norms = new Norms();
                goodDetailAdapter.addItem(norms);
                goodDetailAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera, gallery or crop, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //从相册选择
                case SJ:
                    // The DATA column gives a filesystem path, which the crop step and the upload
                    // both take as a file; an image without one is refused with a toast.
                    upFile = CommonUtil.getImagePath(this, data.getData());
                    if (upFile == null) {
                        ToastUtils.toast(this, "无法读取所选图片");
                        break;
                    }
                    Log.i("xiangce", upFile);
                    // Sends the picked image to the crop step, whose result comes back under
                    // RESOULT_PHOTO.
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, true);
                    break;
                //通过拍照获得
                case PZ:
                    // The camera returns no path, so the crop uses the upFile chosen before launch
                    // or restored in onCreate.
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, true);
                    break;
                case RESOULT_PHOTO:
                    // The cropped picture arrives as a Parcelable under "data"; with no extras the
                    // old picture stays, and the save check still sees whatever drawable img_good
                    // had.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = bundle.getParcelable("data");
                        img_good.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a recreated activity still knows which file the
        // camera wrote.
        outState.putString("upFile", upFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing when the activity goes away, for example after
        // finish() on success.
        if(pd!=null){
            pd.cancel();
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler; it only finishes the activity.
     */
    public void goBack(View view){
        this.finish();
    }

}
