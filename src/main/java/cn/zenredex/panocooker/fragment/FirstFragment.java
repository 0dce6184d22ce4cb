/*
 * Shows the merchant home grid of nine management entries and decides what each tap opens from the
 * current shop state. onCreateView builds the grid from two parallel arrays. onResume fetches the
 * shop from the server each time the fragment comes back into view, and the response sets the
 * static unOpen flag, stores a Shop in MyApplication and shows the new-message red dot. The grid
 * click handler then reads unOpen and the stored shop's panoOpen value to pick a booking screen, a
 * progress screen, a toast, or the chosen manager screen.
 */
package cn.zenredex.panocooker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.activity.BookProgressActivity;
import cn.zenredex.panocooker.activity.Booking_photo_Activity;
import cn.zenredex.panocooker.activity.DataManagerActivity;
import cn.zenredex.panocooker.activity.ExerciseActivity;
import cn.zenredex.panocooker.activity.GoodsManagerActivity;
import cn.zenredex.panocooker.activity.LabelActivity;
import cn.zenredex.panocooker.activity.ShareActivity;
import cn.zenredex.panocooker.activity.MessageActivity;
import cn.zenredex.panocooker.activity.NoteManagerActivity;
import cn.zenredex.panocooker.activity.Scene_preview_Activity;
import cn.zenredex.panocooker.activity.ShopManagerActivity;
import cn.zenredex.panocooker.adapter.Main_manager_Adapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Shop;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ChangeStatueBarColor;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment {

    private View view;
    /**
     * Icon resources for the grid, index-aligned with manager_name: entry i of both arrays becomes
     * grid position i, which the click switch relies on, with position 8 (the last entry) handled
     * before the switch.
     */
    private int[] main_image_manager = new int[]{R.mipmap.icon_preview, R.mipmap.icon_shop_manager, R.mipmap.icon_goods_manager, R.mipmap.icon_sale_manager, R.mipmap.icon_media_spread_manager, R.mipmap.icon_label_manager, R.mipmap.icon_data_manager, R.mipmap.icon_notes_manager, R.mipmap.icon_book};
    private String[] manager_name = new String[]{"全景预览", "门店管理", "商品管理", "活动管理", "自媒体传播管理", "标签管理", "数据管理", "留言管理", "预约拍摄"};
    private Main_manager_Adapter main_manager_adapter;
    private GridView gridView;
    private List<Map<Integer, String>> list;
    private RelativeLayout self_frg1_toolBar;
    private RelativeLayout rel_message_main;
    private ImageView img_message;
    /**
     * Set in the click handler only to decide whether the switch below runs; it carries no meaning
     * between taps.
     */
    private boolean isHit;
    /**
     * Static, so its value is shared by every instance and outlives the fragment. It is true when
     * the last shop request returned an empty data object, meaning no shop exists yet, and stays
     * false until getShopMessage succeeds once.
     */
    public static boolean unOpen;
    private ImageView icon_reddot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field and reused when the fragment's view is recreated,
        // so the setup below runs against the same view each time.
        if (view == null)
            view = inflater.inflate(R.layout.main_bottom_bar_first, container, false);
        ChangeStatueBarColor.setColor(getActivity(), R.color.status_actionBar_color);
        // Order matters: initView must find the views first, initData must fill list before
        // initAdapter hands it to the adapter, and setListener needs img_message.
        initView();
        initData();
        initAdapter();
        setListener();
        // The toolbar is fixed at 56dp high and pushed down by the status bar height, so a 24px
        // status bar gives a 24px top margin and the toolbar starts just below it.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(), 56));
        ll.setMargins(0, CommonUtil.getStatusBarHeight(getActivity()), 0, 0);
        self_frg1_toolBar.setLayoutParams(ll);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 8, the last grid entry, works even without a shop: with no shop it
                // opens the booking screen, otherwise the booking progress screen.
                if (position == 8) {
                    if (unOpen){
                        Intent intent = new Intent(getActivity(), Booking_photo_Activity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), BookProgressActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Every other entry needs an open shop. With no shop only a toast is shown;
                    // with a shop whose panoOpen is 0 the progress screen opens with a toast; any
                    // other panoOpen value lets the switch start the matching screen.
                    if (unOpen){
                        ToastUtils.toast(getActivity(),"您暂未开启店铺,请先预约拍摄");
                        isHit = false;
                    } else if (MyApplication.getShop().getPanoOpen()==0){
                        Intent intent = new Intent(getActivity(), BookProgressActivity.class);
                        startActivity(intent);
                        ToastUtils.toast(getActivity(), "正在审核");
                        isHit = false;
                    } else {
                        isHit = true;
                    }
                    if (isHit) {
                        switch (position) {
                            case 0:
                                Intent preview = new Intent(getActivity(), Scene_preview_Activity.class);
                                startActivity(preview);
                                break;
                            case 1:
                                Intent shop = new Intent(getActivity(), ShopManagerActivity.class);
                                startActivity(shop);
                                break;
                            case 2:
                                Intent goods = new Intent(getActivity(), GoodsManagerActivity.class);
                                startActivity(goods);
                                break;
                            case 3:
                                Intent sale = new Intent(getActivity(), ExerciseActivity.class);
                                startActivity(sale);
                                break;
                            case 4:
                                Intent media = new Intent(getActivity(), ShareActivity.class);
                                startActivity(media);
                                break;
                            case 5:
                                Intent label = new Intent(getActivity(), LabelActivity.class);
                                startActivity(label);
                                break;
                            case 6:
                                Intent data = new Intent(getActivity(), DataManagerActivity.class);
                                startActivity(data);
                                break;
                            case 7:
                                Intent note = new Intent(getActivity(), NoteManagerActivity.class);
                                startActivity(note);
                                break;
                        }
                    }
                }

            }
        });

        // Because the view is cached, it may still be attached to the container from an earlier
        // creation; Android will not add a view that already has a parent, so it is detached
        // before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Fetches the current shop with the session cookie and updates the shared state from it. When
     * offline it only shows a toast and leaves unOpen and the stored shop unchanged.
     */
    private void getShopMessage() {
        if (!CommonUtil.isNetworkConnected(getActivity())) {
            ToastUtils.toast(getActivity(), "网络连接异常，请检查网络");
        } else {
            String url = "https://shop.vendor.example/app/getShop";
            Downloading.doClientGetCookie(url, getActivity(), new CallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isOk = jsonObject.getBoolean("success");
                        // A response with success false shows the server's errMsg and changes
                        // nothing else.
                        if (!isOk) {
                            ToastUtils.toast(getActivity(), jsonObject.getString("errMsg"));
                        } else {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // An empty data object means the merchant has no shop: unOpen is set,
                            // the message icon is made non-clickable, and the Shop already stored
                            // in MyApplication is left as it was.
                            if (jsonData.toString().equals("{}")){
                                unOpen = true;
                                img_message.setClickable(false);
                            } else {
                                unOpen = false;
                                // Every field is read with a strict getter, so a missing key
                                // throws JSONException, which is caught below and leaves the
                                // previously stored shop in place. type is read from the key field
                                // of the nested type object.
                                Shop shop = new Shop();
                                shop.setId(jsonData.getInt("id"));
                                shop.setName(jsonData.getString("name"));
                                shop.setAddress(jsonData.getString("address"));
                                shop.setLogo(jsonData.getString("logo"));
                                shop.setIsExpe(jsonData.getBoolean("isExpe"));
                                shop.setImage(jsonData.getString("image"));
                                shop.setImagePath(jsonData.getString("imagePath"));
                                shop.setIntroduce(jsonData.getString("introduce"));
                                shop.setNewInfo(jsonData.getBoolean("newInfo"));
                                shop.setPreview(jsonData.getString("preview"));
                                shop.setPanoOpen(jsonData.getInt("panoOpen"));
                                shop.setTel(jsonData.getString("tel"));
                                shop.setShareId(jsonData.getInt("shareId"));
                                shop.setShopId(jsonData.getString("shopId"));
                                shop.setTitle(jsonData.getString("title"));
                                shop.setShareUrl(jsonData.getString("shareUrl"));
                                shop.setType(jsonData.getJSONObject("type").getInt("key"));
                                MyApplication.setShop(shop);
                            }
                            // The red dot is only made visible here, when the stored shop has
                            // newInfo; this method never hides it again.
                            if (MyApplication.getShop().isNewInfo()){
                                icon_reddot.setVisibility(View.VISIBLE);
                            }
                            // Redraws the grid after the shop state has changed.
                            main_manager_adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    }

    private void setListener() {
        // Opens the message screen from the toolbar icon.
        img_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        main_manager_adapter = new Main_manager_Adapter(list, getActivity());
        gridView.setAdapter(main_manager_adapter);
    }

    /**
     * Builds one map per grid entry with image and name keys, taken from the parallel arrays. The
     * loop runs over main_image_manager's length, so manager_name must be at least as long. With
     * the current arrays it yields nine entries, positions 0 to 8.
     */
    private void initData() {
        list = new ArrayList<>();
        for (int i = 0; i < main_image_manager.length; i++) {
            Map map = new HashMap<>();
            map.put("image", main_image_manager[i]);
            map.put("name", manager_name[i]);
            list.add(map);
        }
    }

    private void initView() {
        gridView = (GridView) view.findViewById(R.id.gridView);
        self_frg1_toolBar = (RelativeLayout) view.findViewById(R.id.self_frg1_toolBar);
        rel_message_main = (RelativeLayout) view.findViewById(R.id.rel_message_main);
        img_message = (ImageView) view.findViewById(R.id.img_message);
        icon_reddot = (ImageView) view.findViewById(R.id.icon_reddot);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the shop state and red dot are refreshed after
        // the user comes back from a manager screen.
        getShopMessage();
    }

}
