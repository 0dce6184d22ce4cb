/*
 * Shows a pull-to-refresh list of business items loaded from the server, newest first, and opens a
 * detail screen for the tapped item. The first display and each pull-down both go through
 * LoadAsync, which waits one second on a background thread and then calls initData. initData
 * refills the shared list in place and notifies businessAdapter, which was built over that same
 * list object. The list's refresh indicator is started before loading and completed in
 * onPostExecute.
 */
package cn.zenredex.panocooker.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.activity.BusinessDetialActivity;
import cn.zenredex.panocooker.adapter.BusinessAdapter;
import cn.zenredex.panocooker.entity.Business;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecondFragment extends Fragment {

    private View view;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Created once and handed to the adapter, so later loads only clear and refill it; they never
     * replace it.
     */
    private List<Business> list = new ArrayList<>();
    private RelativeLayout self_frg2_toolBar;
    private BusinessAdapter businessAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached across recreations, which is why it is detached from any old parent
        // before being returned.
        if (view == null)
            view = inflater.inflate(R.layout.main_bottom_bar_second, container, false);
        initView();
        initAdapter();

        if (!CommonUtil.isNetworkConnected(getActivity())) {
            ToastUtils.toast(getActivity(), "网络连接异常，请检查网络");
        }

        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(), 56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(getActivity()), 0, 0);
        self_frg2_toolBar.setLayoutParams(ll);

        // Shows the refresh indicator for the initial load; LoadAsync's onPostExecute completes
        // it.
        pullToRefreshListView.setRefreshing();
        new LoadAsync().execute();

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusinessDetialActivity.class);
                // Positions are shifted by one because the pull-to-refresh list counts its header
                // as position 0, so tapping the first item gives position 1 and reads list index
                // 0.
                intent.putExtra("detail", list.get(position - 1).getDetail());
                intent.putExtra("title", list.get(position - 1).getTitle());
                intent.putExtra("thumb", list.get(position - 1).getThumb());
                intent.putExtra("summary", list.get(position - 1).getSummary());
                startActivity(intent);
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline the refresh is completed at once, so the indicator does not keep
                // spinning.
                if (!CommonUtil.isNetworkConnected(getActivity())) {
                    ToastUtils.toast(getActivity(), "网络连接异常，请检查网络");
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    // The last-updated label shows the current moment with the date and time both
                    // abbreviated.
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + label);

                    new LoadAsync().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Detaches the cached view from any earlier container, since a view that already has a
        // parent cannot be added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Orders items ascending by their pushDate's own compareTo; initData then reverses the sorted
     * result.
     */
    class Compare implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Business business = (Business) lhs;
            Business business1 = (Business) rhs;
            return business.getPushDate().compareTo(business1.getPushDate());
        }
    }

    private void initAdapter() {
        businessAdapter = new BusinessAdapter(getActivity(), list);
        pullToRefreshListView.setAdapter(businessAdapter);
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh);
        self_frg2_toolBar = (RelativeLayout) view.findViewById(R.id.self_frg2_toolBar);
    }

    private void initData() {
        String url = "https://shop.vendor.example/app/business/getList";
        Downloading.doClientGetCookie1(url, getActivity(), new CallBack() {
            @Override
            public void onSuccess(String response) {
                Gson g = new Gson();
                List<Business> temp = g.fromJson(response, new TypeToken<ArrayList<Business>>() {
                }.getType());
                // An empty result keeps the current list and only shows a toast. Otherwise the
                // list is cleared, the result is sorted ascending and then copied from the end, so
                // dates A < B < C are stored as C, B, A.
                if (temp.size() != 0) {
                    list.clear();
                    Collections.sort(temp, new Compare());
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        list.add(temp.get(i));
                    }
                    if (businessAdapter != null)
                        businessAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(getActivity(), "暂无消息");
                }
            }

            @Override
            public void onFailed(final String error) {
                //处理error
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(getActivity(), error);
                    }
                });
            }
        });
    }

    class LoadAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits one second on the background thread before initData issues the request.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Shows a toast and ends the refresh indicator once doInBackground has returned.
            ToastUtils.toast(getActivity(), "刷新成功");
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
