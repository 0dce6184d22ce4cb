/*
 * Builds a new activity record from a title of at most 18 characters, a start and end date, and an
 * ordered list of text and picture rows, then posts it to the server under the current shop's id.
 * Three lists move in step: list and temp back the BrandAdapter rows, while the static upList
 * holds one UpBrand per row with its sort index and is filled from temp only when saving. Pictures
 * come from the camera or the gallery, pass through a crop screen and are uploaded in the
 * background before their row is added. After a successful save, upList is cleared, the screen
 * closes and a broadcast is sent.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.BrandAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Brand;
import cn.zenredex.panocooker.entity.UpBrand;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenu;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenuCreator;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenuItem;
import cn.zenredex.panocooker.swipMenuListview.SwipeMenuListView;
import cn.zenredex.panocooker.util.ChangeStatueBarColor;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;
import cn.zenredex.panocooker.view.MyDatePickerDialog;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是： 添加新的活动 UI
 */
public class AddExercise extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rel_toolbar;
    private TextView tv_save, tv_start_time, tv_end_time, num;
    private EditText edt_exercise_title;
    private Button btn_addPic, btn_addText;
    /**
     * Row data shared with BrandAdapter; its size gives the sort index of each newly added row.
     */
    private List<Brand> list = new ArrayList<>();
    private SwipeMenuListView exercise_listView;
    private BrandAdapter brandAdapter;
    private Calendar calendar;
    private LoadingDialog pd1;
    /**
     * pd shows while a picture uploads, pd1 while the activity is being saved.
     */
    private ProgressDialog pd;

    /**
     * Path of the picture being processed: the camera output file or the gallery image, which is
     * later cropped and uploaded; kept across recreation through onSaveInstanceState.
     */
    private String upFile;

    /**
     * Request codes for startActivityForResult; all three differ, so onActivityResult can tell the
     * gallery pick, the camera shot and the crop result apart.
     */
    private static final int RESOULT_PHOTO = 2;
    private static final int SJ = 0x00;//相册
    private static final int PZ = 0x01;//拍照
    /**
     * Static and public, so the list handed to BrandAdapter is one shared object that outlives
     * this activity, which is why it is cleared in onCreate and after a successful save.
     */
    public static List<UpBrand> upList = new ArrayList<>();
    /**
     * Edited content of each row, passed to BrandAdapter; on save, row i of temp is copied into
     * upList row i, so the two must keep the same order and length.
     */
    private List<Brand> temp = new ArrayList<>();
    private String saveUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);
        // 丢掉上次未保存就离开时留下的数据
        upList.clear();
        // Restores the pending picture path if the activity was recreated, for example while the
        // camera or crop screen was in front.
        upFile = savedInstanceState == null ? null : savedInstanceState.getString("upFile");
        getSupportActionBar().hide();
        initView();
        initAdapter();
        registerListener();
        ChangeStatueBarColor.setColor(this, R.color.status_actionBar_color);
        // Places the custom toolbar below the status bar: 56 dp high, with a top margin equal to
        // the status bar height.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                CommonUtil.dip2px(this, 56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        rel_toolbar.setLayoutParams(ll);
        // The counter shows the current length over the limit and starts at 0/18 for an empty
        // title.
        num.setText(edt_exercise_title.getText().toString().length() + "/18");
        edt_exercise_title.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                num.setText(number + "/18");
                selectionStart = edt_exercise_title.getSelectionStart();
                selectionEnd = edt_exercise_title.getSelectionEnd();
                // When an edit leaves more than 18 characters, the character just before the
                // cursor is deleted and the text and cursor are set again. E.g. typing a 19th
                // character at the end gives a selection of 19, so s.delete(18, 19) removes it and
                // the title stays at 18.
                if (temp.length() > 18) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    edt_exercise_title.setText(s);
                    edt_exercise_title.setSelection(tempSelection);
                }
            }
        });
    }

    private void initView() {
        rel_toolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        edt_exercise_title = (EditText) findViewById(R.id.edt_exercise_title);
        btn_addPic = (Button) findViewById(R.id.btn_addPic);
        btn_addText = (Button) findViewById(R.id.btn_addText);
        exercise_listView = (SwipeMenuListView) findViewById(R.id.exercise_listView);
        num = (TextView) findViewById(R.id.num);
        calendar = Calendar.getInstance();
        pd = new ProgressDialog(this);
        pd1 = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.setMessage("正在加载图片...");
        pd1.setMessage("正在保存...");
    }

    private void initAdapter() {
        // The adapter gets the same list objects this activity changes, so a removal here needs
        // only notifyDataSetChanged to show.
        brandAdapter = new BrandAdapter(this, list, upList, temp);
        exercise_listView.setAdapter(brandAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row's swipe menu has a single delete button, 70 dp wide.
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(R.color.exit_login);
                openItem.setWidth(CommonUtil.dip2px(AddExercise.this, 70));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        exercise_listView.setMenuCreator(creator);
        exercise_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                                                         @Override
                                                         public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                                             // Removes the row at the same index from all three
                                                             // lists, then renumbers the sort index of every
                                                             // later upList entry. E.g. deleting position 1 of
                                                             // four rows moves old rows 2 and 3 to indexes 1 and
                                                             // 2.
                                                             upList.remove(position);
                                                             temp.remove(position);
                                                             list.remove(position);
                                                             for (int i = position; i < upList.size(); i++) {
                                                                 upList.get(i).setSortIndex(i);
                                                             }
                                                             brandAdapter.notifyDataSetChanged();
                                                             return true;
                                                         }
                                                     }
        );
    }

    private void registerListener() {
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_addPic.setOnClickListener(this);
        btn_addText.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Checks run in order and stop at the first failure: an empty title, a date still
                // showing its placeholder, no content rows, then an end date before the start.
                if (TextUtils.isEmpty(edt_exercise_title.getText().toString())) {
                    ToastUtils.toast(this, "请填写活动标题");
                } else if (tv_start_time.getText().toString().equals("开始时间") || tv_end_time.getText().equals("结束时间")) {
                    ToastUtils.toast(this, "请完善时间信息");
                } else if (temp.size() == 0) {
                    ToastUtils.toast(this, "请编辑活动内容");
                } else if (CommonUtil.compare_date(tv_start_time.getText().toString(), tv_end_time.getText().toString()) > 0) {
                    ToastUtils.toast(this, "结束时间不能小于开始时间");
                } else {
                    pd1.show();
                    // A row counts as text when its image is empty: text rows send their content
                    // with a blank image, and picture rows send blank content with imagePath, the
                    // server-side name, rather than the display address.
                    for (int i = 0; i < temp.size(); i++) {
                        if (temp.get(i).getImage().equals("")) {
                            upList.get(i).setContent(temp.get(i).getContent());
                            upList.get(i).setImage("");

                        } else {
                            upList.get(i).setContent("");
                            upList.get(i).setImage(temp.get(i).getImagePath());
                        }
                    }

                    // Fields go out as form values; imageContents is upList turned into JSON by
                    // Gson, so UpBrand's fields decide that JSON's shape.
                    Gson gson = new Gson();
                    Map<String, String> map = new HashMap<>();
                    saveUrl = "https://shop.example/app/addActivity";
                    map.put("name", edt_exercise_title.getText().toString());
                    map.put("shopId", MyApplication.getShop().getId() + "");
                    map.put("StartTime", tv_start_time.getText().toString());
                    map.put("EndTime", tv_end_time.getText().toString());
                    map.put("imageContents", gson.toJson(upList));
                    Downloading.doClientPostCookie(saveUrl, map, AddExercise.this, new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (!jsonObject.getBoolean("success")) {
                                    ToastUtils.toast(AddExercise.this, jsonObject.getString("errMsg"));
                                    // Every outcome, including a JSON parse failure or a request
                                    // failure, cancels the saving dialog.
                                    pd1.cancel();
                                } else {
                                    ToastUtils.toast(AddExercise.this, "保存成功");
                                    pd1.cancel();
                                    //清除掉向后台发送的数据
                                    upList.clear();
                                    finish();
                                    Intent intent = new Intent();
                                    // Broadcasts the cn.zenredex.exerciseManager action after the
                                    // screen closes, for whatever receiver listens for it.
                                    intent.setAction("cn.zenredex.exerciseManager");
                                    intent.setFlags(1 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                                    sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pd1.cancel();
                            }
                        }

                        @Override
                        public void onFailed(final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(AddExercise.this, error);
                                    pd1.cancel();
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.tv_start_time:
                //弹出时间选择器
                MyDatePickerDialog dialog = new MyDatePickerDialog(AddExercise.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The picked date replaces the placeholder text, which is what the save
                        // checks and compare_date read later.
                        tv_start_time.setText(DateFormat.format("yyy-MM-dd", calendar));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.tv_end_time:
                MyDatePickerDialog dialog1 = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        tv_end_time.setText(DateFormat.format("yyy-MM-dd", calendar));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
                break;
            case R.id.btn_addPic:
                //添加图片
                AlertDialog.Builder ad = new AlertDialog.Builder(AddExercise.this);
                // Option index 2, the cancel entry, has no case, so choosing it just closes the
                // dialog.
                ad.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The camera writes straight to a new file under a panocooker
                                // folder on external storage, named by the current time in
                                // milliseconds; its path stays in upFile for the crop step.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = Environment
                                            .getExternalStorageDirectory();
                                    File photo1 = new File(file, "panocooker");
                                    if (!photo1.exists())
                                        photo1.mkdir();
                                    upFile = photo1.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFile)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    startActivityForResult(intent, PZ);

                                } else {
                                    ToastUtils
                                            .toast(AddExercise.this.getBaseContext(),
                                                    "SD卡不存在");
                                }
                                break;
                            case 1:
                                // Opens the gallery picker; its result comes back under SJ with a
                                // content uri.
                                Intent photo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photo, SJ);
                                break;
                        }
                    }
                });
                ad.create().show();
                break;
            case R.id.btn_addText:
                //添加文字内容
                Brand brand = new Brand(0, 0, "", "", "", 0, "");
                brandAdapter.addItem(brand);
                brandAdapter.notifyDataSetChanged();
                UpBrand upBrand = new UpBrand();
                upBrand.setIsNewObj(true);
                // Sort index is list.size() - 1 read after the adapter add, which is the new row's
                // position when that add appends to list.
                upBrand.setSortIndex(list.size() - 1);
                upList.add(upBrand);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving upFile and the lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SJ:
                    // 文件的绝对路径
                    upFile = CommonUtil.getImagePath(this, data.getData());
                    if (upFile == null) {
                        ToastUtils.toast(this, "无法读取所选图片");
                        break;
                    }
                    Log.i("xiangce", upFile);
                    // 裁剪照片
                    CommonUtil.startPhotoZoom(AddExercise.this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, false);
                    break;
                case PZ:
                    // The camera result is taken from the upFile path chosen before launch, not
                    // from data.
                    CommonUtil.startPhotoZoom(AddExercise.this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, false);
                    break;
                case RESOULT_PHOTO:
                    // After cropping, the file at upFile is uploaded off the main thread while the
                    // progress dialog shows.
                    pd.show();
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                // Any IO or JSON error returns an empty string, which
                                // onPostExecute treats as a network failure.
                                return Downloading.post(upFile, params[0], AddExercise.this);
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
                                    // Only the first entry of files is used: staticUrl plus
                                    // thumbnail is the address shown in the row, while thumbnail
                                    // alone is what a save sends.
                                    JSONObject jsonObject1 = (JSONObject) jsonObject.getJSONArray("files").get(0);
                                    Brand brand = new Brand();
                                    brand.setImage(jsonObject1.getString("staticUrl") + jsonObject1.getString("thumbnail"));
                                    brand.setImagePath(jsonObject1.getString("thumbnail"));
                                    brandAdapter.addItem(brand);
                                    brandAdapter.notifyDataSetChanged();
                                    pd.cancel();
                                    // The UpBrand is added only after a successful upload, so a
                                    // failed upload adds no row to any list.
                                    UpBrand upBrand = new UpBrand();
                                    upBrand.setIsNewObj(true);
                                    upBrand.setSortIndex(list.size() - 1);
                                    upList.add(upBrand);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pd.cancel();
                                }
                            } else {
                                ToastUtils.toast(AddExercise.this, "网络连接异常，请检查网络");
                                pd.cancel();
                            }
                        }
                    }.execute("https://shop.example/file/fileUpload?cloudFolderId=11001");
                    break;


            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending picture path so the crop and upload steps can still find it after
        // recreation.
        outState.putString("upFile", upFile);
    }

    /**
     * Closes the screen without saving; the rows left in upList are cleared the next time this
     * screen opens.
     */
    public void goBack(View view) {
        finish();
    }

}
