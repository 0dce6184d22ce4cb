/*
 * Lists a shop's tags, loads more pages on pull-up, filters them by keyword and lets a long press
 * file an appeal against one tag. initData loads the first page into list, selectData replaces
 * list with search results, and refresh appends later pages. All three share currentPage, and flag
 * records which source filled the list, so LoadAsync asks for the right next page. filterData
 * switches between the full list and search as the filter text changes. A successful appeal marks
 * the label locally and redraws only its row.
 */
package cn.zenredex.panocooker.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.LabelAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Label;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelActivity extends AppCompatActivity {
    private TextView toolBar_title,search;
    private PullToRefreshListView listView;
    private LabelAdapter la;
    private List<Label> list = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * currentPage holds the next page to request, and infoNUm counts appended pages to set the
     * scroll target. flag is 0 until a load succeeds, then 1 for the full list or 2 for search
     * results.
     */
    private int currentPage,infoNUm,flag;
    private LoadingDialog dialog;
    private Context context;
    private EditText filter_edit;
    private ListView actualListView;
    /**
     * Last searched text, kept unencoded. LoadAsync sends it as comment when paging through search
     * results.
     */
    private String keyWord;
    private ImageView img_unLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        // The list starts empty so the adapter built next shows no stale rows.
        list.clear();
        initToolBar();
        initView();
        afterView();
        // The adapter must exist before initData, because its callback notifies la.
        initAdapter();
        initData();
        // The inner ListView gets the context menu and the setSelection calls. Later code treats
        // its positions as one more than the matching list index.
        actualListView = listView.getRefreshableView();
        actualListView.setDividerHeight(1);

        registerForContextMenu(actualListView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
             // Each pull-up runs LoadAsync, which chooses the next-page request by flag and then
             // ends the refresh animation.
             new LoadAsync().execute();
            }
        });



        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change re-evaluates the filter, so clearing the box reloads the full
                // list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }
    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        search = (TextView) findViewById(R.id.search);
        listView = (PullToRefreshListView) findViewById(R.id.listView_labels);
        img_unLabel = (ImageView) this.findViewById(R.id.img_unLabel);
        filter_edit = (EditText) this.findViewById(R.id.filter_edit);
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The loading dialog is shown before the first request, and initData's callbacks cancel
        // it.
        dialog.show();
    }

    private void afterView() {
        context = this;
        infoNUm = 1;
        toolBar_title.setText("标签管理");
        // Only pulling from the bottom is allowed. Loads switch paging off once the last page
        // arrives, and filterData switches it back on.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setReleaseLabel("放开加载...");
    }

    private void initAdapter() {
        la = new LabelAdapter(this,list);
        listView.setAdapter(la);
    }

    private void initData() {
        Downloading.doClientGetCookie("https://shop.example/app/appeal/tagList?shopId="+ MyApplication.getShop().getId(),
                this,
                new CallBack() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if(!jsonObject.getBoolean("success")){
                        ToastUtils.toast(LabelActivity.this, jsonObject.getString("errMsg"));
                        dialog.cancel();
                    }else{

                        // Example: a reply with currentPage 1 and totalPage 3 keeps paging on and
                        // leaves currentPage at 2, the page LoadAsync requests next. With
                        // totalPage 1, pull-up is disabled.
                        currentPage = jsonObject.getInt("currentPage");
                        if(currentPage == jsonObject.getInt("totalPage")){
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage ++;
                        Gson gson = new Gson();
                        List<Label> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(),new TypeToken<ArrayList<Label>>(){}.getType());
                        // A shop with no tags hides the filter box and the search button and shows
                        // the empty image. flag keeps its previous value.
                        if(temp.size()==0){
                            img_unLabel.setVisibility(View.VISIBLE);
                            filter_edit.setVisibility(View.INVISIBLE);
                            search.setVisibility(View.INVISIBLE);
                            dialog.cancel();
                        }else{
                            list.clear();
                            list.addAll(temp);
                            la.notifyDataSetChanged();
                            // Marks the list as the unfiltered set, so pull-up pages without a
                            // keyword.
                            flag = 1;
                            filter_edit.setVisibility(View.VISIBLE);
                            search.setVisibility(View.VISIBLE);
                            dialog.cancel();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(LabelActivity.this,error);
                        LabelActivity.this.dialog.cancel();
                    }
                });
            }
        });
    }
     private  void filterData(final String filterStr){
         // Clearing the text resets the paging state, turns pull-up back on and reloads the first
         // unfiltered page. The search button is greyed out and made unclickable.
         if(TextUtils.isEmpty(filterStr)){
             img_unLabel.setVisibility(View.INVISIBLE);
             currentPage = 1;
             infoNUm = 1;
             listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
             search.setClickable(false);
             search.setTextColor(getResources().getColor(R.color.main_bottom_unhit));
             initData();
         }else {
             search.setClickable(true);
             search.setTextColor(getResources().getColor(R.color.status_actionBar_color));
             // Each keystroke replaces the previous listener with one that captures the current
             // text. The search runs only when the button is tapped.
             search.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     currentPage = 1;
                     infoNUm = 1;
                     listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                     keyWord = filterStr;
                     selectData(context,keyWord);
                 }
             });
         }


    }

    public void selectData(final Context context, String keyWord) {
        try {
            // Only the local parameter is URL-encoded, since it shadows the field; the keyWord
            // field keeps the raw text.
            keyWord = URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Downloading.doClientGetCookie("https://shop.example/app/appeal/tagList?shopId="+ MyApplication.getShop().getId()
                        + "&comment="+ keyWord,
                context,
                new CallBack() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if(!jsonObject.getBoolean("success")){
                        ToastUtils.toast(context, jsonObject.getString("errMsg"));
                    }else{
                        currentPage = jsonObject.getInt("currentPage");
                        if(currentPage == jsonObject.getInt("totalPage")){
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage ++;
                        Gson gson = new Gson();
                        List<Label> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(),new TypeToken<ArrayList<Label>>(){}.getType());
                        // The list is cleared before the result is checked, so a search with no
                        // matches shows an empty list and a toast. flag becomes 2 only when there
                        // are matches.
                        list.clear();
                        if(temp.size()==0){
                            ToastUtils.toast(context,"暂无匹配的标签");
                            la.notifyDataSetChanged();
                        }else{
                            list.addAll(temp);
                            la.notifyDataSetChanged();
                            flag = 2;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * Appends the page named by the pageIndex entry in map to the end of list. The server's page
     * number is only compared with totalPage; the local currentPage is simply incremented.
     */
    public void refresh(Map map){
        Downloading.doClientPostCookie("https://shop.example/app/appeal/tagList",
                map,
                this,
                new CallBack() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if(!jsonObject.getBoolean("success")){
                        ToastUtils.toast(LabelActivity.this, jsonObject.getString("errMsg"));
                    }else{
                        if(jsonObject.getInt("currentPage") == jsonObject.getInt("totalPage")){
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        currentPage ++;
                        Gson gson = new Gson();
                        List<Label> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(),new TypeToken<ArrayList<Label>>(){}.getType());
                        if(temp!= null&&temp.size()>0){
                            list.addAll(list.size(),temp);
                            la.notifyDataSetChanged();
                            // The scroll target moves with each appended page: with infoNUm 1 the
                            // list jumps to position 16, then to 36 on the next page, and so on.
                            actualListView.setSelection(infoNUm*20-4);
                            infoNUm++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(LabelActivity.this, error);
                    }
                });
            }
        });
    }
    public void goBack(View view){
        finish();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 files an appeal. Id 2 has no case below, so it falls through to the default
        // handling.
        menu.add(0,1,1,"申诉");
        menu.add(0,2,2,"取消");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = menuInfo.position;
        switch (item.getItemId()){
            case 1:
                // menuInfo.position is taken as one past the list index, so position-1 picks the
                // pressed label.
                Downloading.doClientGetCookie("https://shop.example/app/appeal/insert?shopId="+ MyApplication.getShop().getId()+"&tagId="+list.get(position-1).getId(),
                        this,
                        new CallBack() {
                    @Override
                    public void onSuccess(String str) {
                        Log.i("wwwwwwwww",str);
                        try {
                            JSONObject jsonOnject = new JSONObject(str);
                            if(!jsonOnject.getBoolean("success")){
                                ToastUtils.toast(LabelActivity.this,jsonOnject.getString("errMsg"));
                            }else{
                               // On success, the label is marked appealed in memory and only its
                               // visible row is redrawn, without a full reload.
                               list.get(position-1).setIsAppeal(true);
                                updateSingleRow(actualListView,list.get(position-1).getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailed(String error) {

                    }
                });
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Redraws one row in place if a label with this id is on screen. Adapter positions are read at
     * i+1, and the child index is made relative to the first visible position. Example: first
     * visible 5, last 12, and a match at i 7 reads adapter position 8 and child 3, which
     * la.getView rebinds. The upper bound list.size() keeps i a valid list index. If the row is
     * off screen, nothing changes.
     */
    private void updateSingleRow(ListView listView,  long id) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();
            for (int i = Math.max(start - 1, 0); i < Math.min(j, list.size()); i++)
                if (id == ((Label) listView.getItemAtPosition(i + 1)).getId()) {
                    View view = listView.getChildAt(i + 1 - start);
                    la.getView(i, view, listView);
                    break;
                }
        }
    }

    /**
     * Runs the next-page request off the main thread after a one-second pause, then ends the
     * pull-up animation in onPostExecute. With flag 0 no request is made and the refresh just
     * completes.
     */
    class LoadAsync extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            if(flag == 1){
                SystemClock.sleep(1000);
                Map<String, String> map = new HashMap<>();
                map.put("shopId",MyApplication.getShop().getId() + "");
                map.put("pageIndex",currentPage+"");
                refresh(map);
            }else if(flag ==2){
                SystemClock.sleep(1000);
                Map<String, String> map = new HashMap<>();
                map.put("shopId",MyApplication.getShop().getId() + "");
                map.put("pageIndex",currentPage+"");
                // The raw, unencoded keyword goes into the request map.
                map.put("comment",keyWord);
                refresh(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listView.onRefreshComplete();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the loading dialog if it still exists, so it does not outlive the activity.
        if(dialog!=null){
            dialog.cancel();
        }
    }
}
