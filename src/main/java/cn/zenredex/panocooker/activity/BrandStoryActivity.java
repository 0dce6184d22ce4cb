/*
 * Edits a brand story, an ordered list of text and image rows. On create it loads rows from the
 * server, shows them through BrandAdapter, and builds a parallel list of UpBrand records holding
 * each row's id, sort index and new/delete flags. Rows are added as blank text, or as images that
 * are taken by camera or picked from the gallery, then cropped and uploaded. Swiping a row away
 * marks a server row deleted or drops a new one. The save button copies content or image paths
 * into the UpBrand records and posts them as JSON, which is why temp and upList must stay
 * index-aligned.
 */
package cn.zenredex.panocooker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.BrandAdapter;
import cn.zenredex.panocooker.entity.Brand;
import cn.zenredex.panocooker.entity.UpBrand;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenu;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenuCreator;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenuItem;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenuListView;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandStoryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for the camera, gallery and crop activities. onActivityResult dispatches on
     * them, and only the crop code RESOULT_PHOTO leads to an upload.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int RESOULT_PHOTO = 2;
    /**
     * These are static, so they outlive any one activity instance, and onCreate clears both before
     * loading. list holds only the shown rows, while upList holds one UpBrand per entry of temp,
     * including saved rows marked deleted, and it is what save sends.
     */
    public static List<Brand> list = new ArrayList<>();
    public static List<UpBrand> upList = new ArrayList<>();

    private Toolbar toolbar;
    private TextView toolBar_title;
    private TextView save;

    private SwipeMenuListView listView;
    private ImageView img_unBrand;
    private ProgressDialog imageProgressDialog;

    private Button btn_addText;
    private Button btn_addPic;

    private BrandAdapter brandAdapter;

    private LoadingDialog savingDialog;
    private LoadingDialog  loadingDialog;

    /**
     * Local path of the photo being handled. It is set when the camera is launched or a gallery
     * image is resolved, then reused for cropping and upload, because the camera returns no data
     * when EXTRA_OUTPUT is given.
     */
    private String upFile;

    /**
     * Every row the save must account for: the shown rows plus saved rows hidden by a delete. Kept
     * index-aligned with upList.
     */
    public List<Brand> temp = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_brand_story);

        // Cleared first because list and upList are static and may still hold an earlier visit's
        // rows.
        upList.clear();
        list.clear();
        temp.clear();

        // Order matters: initView creates the views and dialogs that initAdapter and initData use,
        // and initData cancels the loading dialog that initView shows.
        initToolBar();
        initView();
        afterView();
        initAdapter();
        initData();
        registListener();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // temp still holds deleted saved rows, so a story whose saved rows were all swiped
                // away is still sent, which records the deletions.
                if(temp.size() == 0){
                    ToastUtils.toast(BrandStoryActivity.this, "内容不能为空");
                }else{
                    savingDialog.show();
                    // temp and upList are paired by index. Each record gets either text or an
                    // image path, never both, chosen by whether the row has an image URL.
                    for(int i =0; i<temp.size(); i++) {
                        if (temp.get(i).getImage().equals("")) {
                            upList.get(i).setContent(temp.get(i).getContent());
                            upList.get(i).setImage("");
                        } else {
                            // Sends the relative imagePath (the uploaded thumbnail), not image,
                            // which holds staticUrl plus thumbnail for display.
                            upList.get(i).setImage(temp.get(i).getImagePath());
                            upList.get(i).setContent("");
                        }
                    }
                    Gson gson = new Gson();
                    Map<String, String> map = new HashMap<>();
                    // The whole list goes as one JSON string in the contentJson form field.
                    map.put("contentJson", gson.toJson(upList));
                    Log.i("55555555555", gson.toJson(upList));
                    Downloading.doClientPostCookie("https://shop.example/app/saveBrandStory", map, BrandStoryActivity.this, new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Only a true success flag closes the screen. A false flag shows
                                // the server's errMsg and keeps the edits so the user can retry.
                                if (!jsonObject.getBoolean("success")) {
                                    ToastUtils.toast(BrandStoryActivity.this, jsonObject.getString("errMsg"));
                                    savingDialog.cancel();
                                } else {
                                    ToastUtils.toast(BrandStoryActivity.this, "保存成功");
                                    finish();
                                    savingDialog.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.toast(BrandStoryActivity.this, "数据解析异常");
                                savingDialog.cancel();
                            }
                        }

                        @Override
                        public void onFailed(final String error) {
                            // The failure callback moves onto the UI thread before it touches the
                            // toast and dialog.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtils.toast(BrandStoryActivity.this, error);
                                    savingDialog.cancel();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default action bar title; afterView puts the visible title in the toolbar's
        // own title_name view.
        setTitle("");
    }
    private void initView(){
        listView = (SwipeMenuListView)findViewById(R.id.listView_brand);
        // TRANSCRIPT_MODE_NORMAL scrolls to a row added at the bottom only when the list was
        // already scrolled to the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        toolBar_title = (TextView)findViewById(R.id.toolbar).findViewById(R.id.title_name);
        save = (TextView)findViewById(R.id.toolbar).findViewById(R.id.tv_save);
        img_unBrand = (ImageView)findViewById(R.id.img_unBrand);
        btn_addText = (Button)findViewById(R.id.btn_addText);
        btn_addPic = (Button)findViewById(R.id.btn_addPic);

        savingDialog = new LoadingDialog(this, R.layout.view_tips_loading);
        loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading);
        imageProgressDialog = new ProgressDialog(this);
        savingDialog.setMessage("正在保存...");
        imageProgressDialog.setMessage("正在加载图片...");
        // Shown here and cancelled by every outcome of initData's request.
        loadingDialog.show();
    }
    private void afterView(){
        toolBar_title.setText("品牌故事");
    }

    private void initAdapter(){
        // The adapter gets all three lists, so edits it makes land in the same objects the save
        // loop reads.
        brandAdapter = new BrandAdapter(BrandStoryActivity.this, list, upList, temp);
        listView.setAdapter(brandAdapter);

        // Swiping a row reveals a single delete action, 70dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(R.color.exit_login);
                openItem.setWidth(CommonUtil.dip2px(BrandStoryActivity.this, 70));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // upList and temp keep deleted saved rows (isDelete 1), so the row is found there by its item
                int k = temp.indexOf(list.get(position));
                // Rows loaded by initData carry their server id, and rows added in this screen
                // never get setId. A server row stays in upList and temp, flagged isDelete 1, so
                // the save tells the server to drop it. A new row is simply removed from both
                // lists.
                if(upList.get(k).getId() != 0){
                    for (int i =0; i<upList.size(); i++) {
                        if(upList.get(i).getId() == list.get(position).getId()){
                            upList.get(i).setIsDelete(1);
                            // Later records are renumbered by position. Deleting the record at i=1
                            // of four sets the sortIndex of records 2 and 3 to 1 and 2.
                            for(int j=i+1; j<upList.size(); j++){
                                upList.get(j).setSortIndex(j-1);
                            }
                            break;
                        }
                    }
                }else{
                    upList.remove(k);
                    temp.remove(k);
                }
                // In both cases the row leaves the shown list.
                list.remove(position);
                brandAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void initData(){
        Downloading.doClientGetCookie1("https://shop.example/app/getBrandStory", this, new CallBack() {
            public void onSuccess(String s) {
                Log.i("ffffffffff", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Gson g = new Gson();
                    // This local temp shadows the field, which is reached below as
                    // BrandStoryActivity.this.temp.
                    List<Brand> temp = g.fromJson(jsonObject.getJSONArray("content").toString(), new TypeToken<ArrayList<Brand>>() {
                    }.getType());
                      list.clear();
                      BrandStoryActivity.this.temp.clear();
                    for(int i=0; i<temp.size(); i++){
                        // Content of rows whose sort is 2 arrives URL-encoded with &nbsp;
                        // entities. For example, "Hi%2C&nbsp;there" becomes "Hi, there".
                        // URLDecoder.decode(String) also turns "+" into a space.
                        if(temp.get(i).getSort() == 2) {
                            String tp = URLDecoder.decode(temp.get(i).getContent());
                            if(tp.contains("&nbsp;")){
                                tp = tp.replaceAll("&nbsp;"," ");
                            }
                            temp.get(i).setContent(tp);
                        }
                    }
                    for(int i=0; i<temp.size(); i++){
                        // Rows with sort 2 and empty content are dropped, so they are in neither
                        // list nor temp and are left out of the next save.
                        if(temp.get(i).getSort() != 2 || (!temp.get(i).getContent().equals(""))) {
                            list.add(temp.get(i));
                            BrandStoryActivity.this.temp.add(temp.get(i));
                        }
                    }
                    // With nothing to show, the empty-state image appears and upList stays as
                    // onCreate cleared it.
                    if(BrandStoryActivity.this.temp.size() == 0){
                        img_unBrand.setVisibility(View.VISIBLE);
                        loadingDialog.cancel();
                    }else {
                        brandAdapter.notifyDataSetChanged();
                        loadingDialog.cancel();
                        // upList is rebuilt from list in the same order, and temp was filled
                        // alongside list, so the two stay index-aligned. Integer.parseInt throws
                        // NumberFormatException on a non-numeric sortIndex, and the JSONException
                        // handler does not catch it.
                        upList.clear();
                        if(list.size() >0) {
                            for (int i = 0; i < list.size(); i++) {
                                UpBrand upBrand = new UpBrand();
                                upBrand.setSortIndex(Integer.parseInt(list.get(i).getSortIndex()));
                                upBrand.setIsNewObj(false);
                                upBrand.setId(list.get(i).getId());
                                upList.add(upBrand);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toast(BrandStoryActivity.this, "数据解析异常");
                    loadingDialog.cancel();
                }
            }

            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(BrandStoryActivity.this, error);
                        loadingDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Leaves without saving. Edits left in the static lists are cleared by the next onCreate.
     */
    public void goBack(View view){
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_addText:
                img_unBrand.setVisibility(View.GONE);
                // The new row starts with empty content.
                Brand brand = new Brand(0,0,"","","",0,"");
                brandAdapter.addItem(brand);
                brandAdapter.notifyDataSetChanged();
                UpBrand upBrand = new UpBrand();
                upBrand.setIsNewObj(true);
                // The size is read after addItem, so it counts whatever addItem appended. The
                // record is added last to match the new row at the end of temp.
                upBrand.setSortIndex(list.size()-1);
                upList.add(upBrand);
                break;
            case R.id.btn_addPic:
                img_unBrand.setVisibility(View.GONE);
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                // Option 0 takes a photo and 1 picks one from the gallery. Cancel (2) matches no
                // case and does nothing.
                ad.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Camera capture writes to external storage, so it needs mounted
                                // storage.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = Environment.getExternalStorageDirectory();
                                    File photo = new File(file, "brand_photos");
                                    if (!photo.exists()) {
                                        photo.mkdir();
                                    }
                                    // A millisecond timestamp names the file, so each capture gets
                                    // its own path under brand_photos.
                                    upFile = photo.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(upFile)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } else {
                                    ToastUtils.toast(getBaseContext(), "SD卡不存在");
                                }
                                break;
                            case 1:
                                Intent photo = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photo, REQUEST_PICK_PHOTO);
                                break;
                        }
                    }
                });
                ad.create().show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled camera, gallery or crop results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The captured file goes to cropping, and the crop result comes back as
                    // RESOULT_PHOTO.
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, false);
                    break;
                case RESOULT_PHOTO:
                    imageProgressDialog.show();
                    // Uploads upFile off the UI thread to the URL passed to execute. Any IO or
                    // JSON failure returns "", which onPostExecute reports as a network error.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                return Downloading.post(upFile, params[0],
                                        BrandStoryActivity.this);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return "";
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            if (!s.equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject jsonObject1 = (JSONObject) jsonObject.getJSONArray("files").get(0);
                                    Brand brand = new Brand();
                                    // image keeps the full display URL (staticUrl + thumbnail),
                                    // and imagePath keeps only the thumbnail, which the save
                                    // sends.
                                    brand.setImage(jsonObject1.getString("staticUrl") + jsonObject1.getString("thumbnail"));
                                    brand.setImagePath(jsonObject1.getString("thumbnail"));
                                    brandAdapter.addItem(brand);
                                    brandAdapter.notifyDataSetChanged();
                                    imageProgressDialog.cancel();
                                    UpBrand upBrand = new UpBrand();
                                    upBrand.setIsNewObj(true);
                                    // Same bookkeeping as a new text row, so the save loop finds a
                                    // matching record.
                                    upBrand.setSortIndex(list.size()-1);
                                    upList.add(upBrand);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.toast(BrandStoryActivity.this, "数据解析异常");
                                    imageProgressDialog.cancel();
                                }
                            } else {
                                ToastUtils.toast(BrandStoryActivity.this, "网络连接异常，请检查网络");
                                imageProgressDialog.cancel();
                            }
                        }
                    }.execute("https://shop.example/file/fileUpload?cloudFolderId=11001");
                    break;
                case REQUEST_PICK_PHOTO:
                    // The gallery returns a content URI, and its DATA column gives the file path
                    // that cropping and upload need.
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    cursor.moveToFirst();
                    upFile = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    Log.i("xiangce", upFile);
                    cursor.close();
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, false);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Both add buttons go to the onClick switch above.
     */
    private void registListener(){
        btn_addText.setOnClickListener(this);
        btn_addPic.setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialogs here keeps any of them from outliving the activity window.
        if(savingDialog != null){
            savingDialog.dismiss();
        }
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        if(imageProgressDialog != null){
            imageProgressDialog.dismiss();
        }
    }
}
