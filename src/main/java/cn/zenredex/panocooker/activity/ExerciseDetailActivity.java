/*
 * Loads one activity by the intent's id, lets the user edit its title, date range and ordered list
 * of text and picture items, and posts the result back. Three lists share the items: list is what
 * the swipe list shows, temp holds the same Brand objects plus saved items deleted in this
 * session, and the static upList holds one UpBrand record per temp entry, matched by index. New
 * items come from the add-text button or from the gallery or camera, then crop, then upload chain
 * in onActivityResult. Each new item is added through the adapter and gets a new-object record.
 * Saving copies each temp entry's text or image path into its upList record and sends upList as
 * JSON with the title and dates.
 */
package cn.zenredex.panocooker.activity;

import android.app.Activity;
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
import android.view.WindowManager;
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
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动管理编辑页面
 */
public class ExerciseDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * num shows the title's character count against the limit of 18 kept by the TextWatcher in
     * onCreate.
     */
    private TextView tv_start_time, tv_end_time, toolBar_title, tv_save, num;
    private EditText edt_exercise_title;
    private Calendar calendar;                                  //用来保存时间
    private RelativeLayout rel_toolbar;
    private SwipeMenuListView exercise_listView;
    private Button btn_addPic, btn_addText;                      //新增图片和文字
    /**
     * list and temp start with the same Brand objects in initData. A delete always removes from
     * list but removes from temp only when the item was never saved, so temp stays index-aligned
     * with upList.
     */
    private List<Brand> list = new ArrayList<>();
    private List<Brand> temp = new ArrayList<>();
    private BrandAdapter brandAdapter;
    /**
     * Read from the "id" intent extra, -1 when absent; used in the load URL and as the "id" field
     * of the save request.
     */
    private int id;
    /**
     * ld covers the initial load: it is shown in initView and cancelled on every outcome of
     * initData. pd1 covers the save request.
     */
    private LoadingDialog ld, pd1;
    /**
     * Static, so it outlives this activity; it is handed to BrandAdapter, cleared in onCreate,
     * rebuilt after loading and cleared again after a successful save.
     */
    public static List<UpBrand> upList = new ArrayList<>();
    private ProgressDialog pd;
    private String saveUrl = "";


    /**
     * Path of the photo being captured or picked; kept in onSaveInstanceState so onActivityResult
     * still has it if the activity is recreated while the camera or gallery is in front.
     */
    private String upFile;
    private static final int SJ = 0, PZ = 1, RESOULT_PHOTO = 2;                //相册、拍照、裁剪
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upFile = savedInstanceState == null ? null : savedInstanceState.getString("upFile");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_exercise_detail);
        // Drops records left in the static list by an earlier instance before anything is added.
        upList.clear();
        getSupportActionBar().hide();
        ChangeStatueBarColor.setColor(this, R.color.status_actionBar_color);
        // initView must run before initAdapter and initData, because both use the views it looks
        // up, and ld must be showing before initData's callback cancels it.
        initView();
        name = getIntent().getStringExtra("name");
        toolBar_title.setText(name);
        id = getIntent().getIntExtra("id", -1);
        initAdapter();
        initData();
        registerListener();
        //动态设置距离title_name的间隔（解决toolbar和statue的冲突）
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        rel_toolbar.setLayoutParams(ll);
        // The title is still empty here, so this shows 0/18; the title set by initData later fires
        // the watcher and updates the count.
        num.setText(edt_exercise_title.getText().toString().length() + "/18");
        //设置字数
        edt_exercise_title.addTextChangedListener(new TextWatcher() {
            // Shadows the outer temp list; it only holds the text as of the last change.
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
                // Removes the character just before the cursor when the text goes past 18. For
                // example, typing a 19th character at the end leaves selectionStart and
                // selectionEnd at 19, so delete(18, 19) takes it back out. The setText that
                // follows runs this watcher again with 18 characters, which does not enter this
                // branch.
                if (temp.length() > 18) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    edt_exercise_title.setText(s);
                    edt_exercise_title.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_addPic.setOnClickListener(this);
        btn_addText.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.title_name);
        rel_toolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        edt_exercise_title = (EditText) findViewById(R.id.edt_exercise_title);
        btn_addPic = (Button) findViewById(R.id.btn_addPic);
        btn_addText = (Button) findViewById(R.id.btn_addText);
        ld = new LoadingDialog(this, R.layout.view_tips_loading);
        exercise_listView = (SwipeMenuListView) findViewById(R.id.exercise_listView);
        num = (TextView) findViewById(R.id.num);
        //实例化日历对象
        calendar = Calendar.getInstance();
        pd = new ProgressDialog(this);
        pd1 = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.setMessage("正在加载图片...");
        pd1.setMessage("正在保存...");
        ld.show();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // The adapter gets all three lists, so its own changes and the ones made here act on the
        // same objects.
        brandAdapter = new BrandAdapter(this, list,upList,temp);
        exercise_listView.setAdapter(brandAdapter);
        // step 1.定义菜单项被布局收到的按钮
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only one menu item is created, so the index argument of the click listener is
                // not consulted.
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(R.color.exit_login);
                openItem.setWidth(CommonUtil.dip2px(ExerciseDetailActivity.this, 70));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        exercise_listView.setMenuCreator(creator);
        //step 3 菜单点击的事件
        exercise_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // upList and temp keep deleted saved items, so the shown item's record is found
                // through temp, which holds the same objects as list. An item with a server id
                // stays in upList, marked isDelete=1, so the save request reports it as deleted.
                // An unsaved item (id 0) is removed from upList and temp outright. Either way each
                // later record's sortIndex goes down by one.
                int k = temp.indexOf(list.get(position));
                if (upList.get(k).getId() != 0) {
                    for (int i = 0; i < upList.size(); i++) {
                        if (upList.get(i).getId() == list.get(position).getId()) {
                            upList.get(i).setIsDelete(1);
                            // Closes the gap the deleted item leaves in the order. For example,
                            // records with sortIndex 0, 1, 2: deleting the middle one marks it
                            // deleted and turns the last into 1.
                            for (int j = i + 1; j < upList.size(); j++) {
                                upList.get(j).setSortIndex(upList.get(j).getSortIndex() - 1);
                            }
                            break;
                        }
                    }
                } else {
                    upList.remove(k);
                    temp.remove(k);
                    for (int j = k; j < upList.size(); j++) {
                        upList.get(j).setSortIndex(upList.get(j).getSortIndex() - 1);
                    }
                }
                // list is changed only after k has been found from list.get(position), since that
                // lookup needs the item still in place.
                list.remove(position);
                brandAdapter.notifyDataSetChanged();
                return true;
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fetches the activity with the session cookie; every branch of both callbacks cancels ld.
        Downloading.doClientGetCookie("https://shop.vendor.example/app/getActivity?id=" + id, ExerciseDetailActivity.this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Log.i("cccccccccccc", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // Setting the title fires the TextWatcher, so the character counter is
                        // refreshed.
                        edt_exercise_title.setText(jsonObject.getJSONObject("data").getString("name"));
                        tv_start_time.setText(jsonObject.getJSONObject("data").getString("startTime"));
                        tv_end_time.setText(jsonObject.getJSONObject("data").getString("endTime"));
                        Gson g = new Gson();
                        // The data.content array is mapped by Gson onto Brand objects, in server
                        // order.
                        List<Brand> brands = g.fromJson(jsonObject.getJSONObject("data").getJSONArray("content").toString(), new TypeToken<ArrayList<Brand>>() {
                        }.getType());
                        list.clear();
                        temp.clear();
                        //解码（sort为2表示文字）
                        for (int i = 0; i < brands.size(); i++) {
                            // Text content arrives URL-encoded. The one-argument URLDecoder.decode
                            // turns "+" into a space and uses the platform default charset;
                            // "&nbsp;" is then replaced by a plain space.
                            if (brands.get(i).getSort() == 2) {
                                String tp = URLDecoder.decode(brands.get(i).getContent());
                                if (tp.contains("&nbsp;")) {
                                    tp = tp.replaceAll("&nbsp;", " ");
                                }
                                brands.get(i).setContent(tp);
                            }
                        }
                        //跳过内容为空的文字项
                        for (int i = 0; i < brands.size(); i++) {
                            if (brands.get(i).getSort() != 2 || !brands.get(i).getContent().equals("")) {
                                list.add(brands.get(i));
                                temp.add(brands.get(i));
                            }
                        }
                        brandAdapter.notifyDataSetChanged();
                        ld.cancel();
                        //先把list更新了，再初始化upList
                        upList.clear();
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                UpBrand upBrand = new UpBrand();
                                upBrand.setSortIndex(Integer.parseInt(list.get(i).getSortIndex()));
                                upBrand.setIsNewObj(false);
                                upBrand.setId(list.get(i).getId());
                                upList.add(upBrand);
                            }
                        }
                    } else {
                        ToastUtils.toast(ExerciseDetailActivity.this, jsonObject.getString("errMsg"));
                        ld.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ld.cancel();
                }
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(ExerciseDetailActivity.this, error);
                        ld.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save://保存
                if (TextUtils.isEmpty(edt_exercise_title.getText().toString())) {
                    ToastUtils.toast(ExerciseDetailActivity.this, "请填写活动标题");
                    return;
                }
                if (tv_start_time.getText().toString().equals("开始时间") || tv_end_time.getText().equals("结束时间")) {
                    ToastUtils.toast(ExerciseDetailActivity.this, "请完善时间信息");
                    return;
                }
                if (temp.size() == 0) {
                    ToastUtils.toast(ExerciseDetailActivity.this, "请编辑活动内容");
                    return;
                }
                // A positive result from CommonUtil.compare_date is treated as the start date
                // being later than the end date.
                if (CommonUtil.compare_date(tv_start_time.getText().toString(), tv_end_time.getText().toString()) > 0) {
                    ToastUtils.toast(ExerciseDetailActivity.this, "结束时间不能小于开始时间");
                    return;
                }
                pd1.show();
                // Copies each temp entry into the upList record at the same index, including saved
                // items already marked deleted. An item with an empty image counts as text; any
                // other item sends its image path, which for uploaded pictures is the thumbnail
                // path without the staticUrl prefix.
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).getImage().equals("")) {    //文字
                        upList.get(i).setContent(temp.get(i).getContent());
                        upList.get(i).setImage("");
                    } else {                                    //图片
                        upList.get(i).setContent("");
                        upList.get(i).setImage(temp.get(i).getImagePath());
                    }
                }
                Gson gson = new Gson();
                Map<String, String> map = new HashMap<>();
                saveUrl = "https://shop.vendor.example/app/updateActivity";
                map.put("id", id + "");
                map.put("name", edt_exercise_title.getText().toString());
                map.put("shopId", MyApplication.getShop().getId() + "");
                map.put("StartTime", tv_start_time.getText().toString());
                map.put("EndTime", tv_end_time.getText().toString());
                // The whole upList goes in one JSON array, carrying new, kept and deleted records
                // with their sort indices.
                map.put("imageContents", gson.toJson(upList));
                Downloading.doClientPostCookie(saveUrl, map, ExerciseDetailActivity.this, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                ToastUtils.toast(ExerciseDetailActivity.this, "保存成功");
                                pd1.cancel();
                                // Clearing the static list keeps this session's records out of the
                                // next editor; the broadcast lets other screens listening for the
                                // "cn.zenredex.exerciseManager" action react to the saved change.
                                upList.clear();
                                finish();
                                Intent intent = new Intent();
                                intent.setAction("cn.zenredex.exerciseManager");
                                intent.setFlags(2);
                                sendBroadcast(intent);

                            } else {
                                ToastUtils.toast(ExerciseDetailActivity.this, jsonObject.getString("errMsg"));
                                pd1.cancel();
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
                                ToastUtils.toast(ExerciseDetailActivity.this, error);
                                pd1.cancel();
                            }
                        });
                    }
                });
                break;
            case R.id.tv_start_time://开始时间
                // Both date pickers read and write the same calendar, so each opens on the date
                // last chosen in either one.
                MyDatePickerDialog dialog = new MyDatePickerDialog(ExerciseDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //保存设置后的时间
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The formatted date replaces the "开始时间" placeholder that the save check
                        // looks for.
                        tv_start_time.setText(DateFormat.format("yyy-MM-dd", calendar));
                    }
                    //监听器绑定
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.tv_end_time://结束时间
                final MyDatePickerDialog endDialog = new MyDatePickerDialog(ExerciseDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //保存设置后的时间
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Replaces the "结束时间" placeholder, which lets the save check pass.
                        tv_end_time.setText(DateFormat.format("yyy-MM-dd", calendar));
                    }
                    //监听器绑定
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                endDialog.show();
                break;
            case R.id.btn_addPic://添加图片
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                // Item 0 starts the camera, item 1 the gallery, and item 2 only closes the dialog.
                ad.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //判断SD卡是否存在
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    //调用相机
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The photo goes to a panocooker folder on external storage
                                    // under a millisecond-based file name. Because EXTRA_OUTPUT
                                    // names that file, the PZ result is read from upFile rather
                                    // than from the returned intent.
                                    File f1 = Environment.getExternalStorageDirectory();
                                    File f = new File(f1, "panocooker");
                                    if (!f.exists()) {
                                        f.mkdir();
                                    }
                                    upFile = f.getPath() + "/"
                                            + System.currentTimeMillis() + ".jpg";

                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(upFile)));
                                    intent.putExtra(
                                            MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    startActivityForResult(intent, PZ);
                                } else {
                                    ToastUtils.toast(getBaseContext(),
                                            "SD卡不存在");
                                }
                                break;
                            // Has no break of its own and falls into default, which only breaks.
                            case 1:
                                //相册
                                Intent photo = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photo, SJ);

                            default:
                                break;
                        }
                    }
                });
                ad.create().show();
                break;
            case R.id.btn_addText://添加文字
                // A blank Brand stands for a new empty text item for the user to fill in.
                Brand brand = new Brand(0, 0, "","" , "", 0, "");
                brandAdapter.addItem(brand);
                brandAdapter.notifyDataSetChanged();
                UpBrand upBrand = new UpBrand();
                upBrand.setIsNewObj(true);
                // Read after addItem, so with five items now in list the new record gets sortIndex
                // 4.
                upBrand.setSortIndex(list.size()-1);
                upList.add(upBrand);
                break;
        }
    }


    //图片选择、裁剪和上传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case SJ:
                    // An image without a file path is refused with a toast.
                    upFile = CommonUtil.getImagePath(this, data.getData());
                    if (upFile == null) {
                        ToastUtils.toast(this, "无法读取所选图片");
                        break;
                    }
                    Log.i("xiangce", upFile);
                    //裁剪图片
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, false);
                    break;
                case PZ://如果是照相进入裁切，剪切后显示到控件
                    // Uses the path chosen before the camera was launched, or the one restored in
                    // onCreate.
                    CommonUtil.startPhotoZoom(this, Uri.fromFile(new File(upFile)), RESOULT_PHOTO, false);
                    break;
                case RESOULT_PHOTO:
                    pd.show();
                    // The upload runs off the UI thread. The URL passed to execute arrives as
                    // params[0]; any IO or JSON error returns "", which onPostExecute reports.
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                // Posts the file at upFile to the upload URL.
                                return Downloading.post(upFile, params[0], ExerciseDetailActivity.this);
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
                                    // Only the first entry of files is used. The shown image is
                                    // staticUrl plus thumbnail, while imagePath keeps just the
                                    // thumbnail for the save request.
                                    JSONArray files = jsonObject.getJSONArray("files");
                                    JSONObject fileObject = (JSONObject) files.get(0);
                                    Brand brand = new Brand();
                                    brand.setImage(fileObject.getString("staticUrl") + fileObject.getString("thumbnail"));
                                    brand.setImagePath(fileObject.getString("thumbnail"));
                                    brandAdapter.addItem(brand);
                                    brandAdapter.notifyDataSetChanged();
                                    pd.cancel();
                                    //上传图片的保存数组
                                    UpBrand upBrand = new UpBrand();
                                    upBrand.setIsNewObj(true);
                                    // As with text items, the new record takes the last position
                                    // in list.
                                    upBrand.setSortIndex(list.size()-1);
                                    upList.add(upBrand);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pd.cancel();
                                }
                            } else {
                                ToastUtils.toast(ExerciseDetailActivity.this, "网络连接异常，请检查网络");
                                pd.cancel();
                            }
                        }
                    }.execute("https://shop.vendor.example/file/fileUpload?cloudFolderId=11001");
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the start of onCreate.
        outState.putString("upFile", upFile);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialogs stops them outliving their window if the activity is destroyed
        // while one is showing.
        super.onDestroy();
        if (pd != null) {
            pd.dismiss();
        }
        if (pd1 != null) {
            pd1.dismiss();
        }
    }

    /**
     * Closes the editor without saving; the View parameter lets it serve as a click handler.
     */
    public void goBack(View view) {
        finish();
    }
}
