/*
 * Shows the cached shop's name, address and logo under a store-management title, and opens one of
 * four editing screens from its rows. The logo view is static so the nested Receiver can reload it
 * from MyApplication.getShop() when a broadcast arrives, without holding the activity.
 */
package cn.zenredex.panocooker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

public class ShopManagerActivity extends AppCompatActivity implements View.OnClickListener{


    private Toolbar toolbar;
    private TextView tv_shopManager_title;
    private TextView shop_manager_name;
    private TextView tv_shop_manager_address;
    /**
     * Static so Receiver can reach it; it refers to the view of the most recently created
     * instance.
     */
    private static ImageView shop_manager_logo;
    private RelativeLayout rel_smg_msg,rel_bg_music,rel_brand_story,rel_switch_scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager);
        // initView runs first because afterView fills the fields it assigns and registerListener
        // attaches to its rows.
        initView();
        initToolbar();
        afterView();
        registerListener();
    }

    private void initView() {
        tv_shopManager_title=(TextView)findViewById(R.id.toolbar).findViewById(R.id.title_name);
        shop_manager_name=(TextView)findViewById(R.id.shop_manager_name);
        tv_shop_manager_address=(TextView)findViewById(R.id.tv_shop_manager_address);
        shop_manager_logo=(ImageView)findViewById(R.id.shop_manager_logo);
        rel_smg_msg=(RelativeLayout)findViewById(R.id.rel_smg_msg);
        rel_bg_music=(RelativeLayout)findViewById(R.id.rel_bg_music);
        rel_brand_story=(RelativeLayout)findViewById(R.id.rel_brand_story);
        rel_switch_scene=(RelativeLayout)findViewById(R.id.rel_switch_scene);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle("");
    }

    private void afterView() {
        // Every displayed value comes from the shop cached in MyApplication and is read only here,
        // when the screen is created.
        tv_shopManager_title.setText("门店管理");
        shop_manager_name.setText(MyApplication.getShop().getName());
        tv_shop_manager_address.setText(MyApplication.getShop().getAddress());
        ImageLoaderUtil.disPlayBig(MyApplication.getShop().getLogo(),shop_manager_logo);
    }

    private void registerListener(){
        rel_smg_msg.setOnClickListener(this);
        rel_bg_music.setOnClickListener(this);
        rel_brand_story.setOnClickListener(this);
        rel_switch_scene.setOnClickListener(this);
    }

    /**
     * Closes the screen without confirmation, since nothing is edited here.
     */
    public void goBack(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each row starts its own activity; any other id does nothing.
        switch (v.getId()){
            case R.id.rel_smg_msg:
                Intent msg=new Intent(this,ShopMg_msgActivity.class);
                startActivity(msg);
                break;
            case R.id.rel_brand_story:
                Intent brand_story=new Intent(this,BrandStoryActivity.class);
                startActivity(brand_story);
                break;
            case R.id.rel_bg_music:
                Intent bg_music=new Intent(this,BgmusicActivity.class);
                startActivity(bg_music);
                break;
            case R.id.rel_switch_scene:
                Intent switch_scene=new Intent(this,SwitchSceneActivity.class);
                startActivity(switch_scene);
                break;
        }
    }

    public static class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows whatever logo is cached when the broadcast arrives; the intent's contents are
            // not read.
            ImageLoaderUtil.disPlayBig(MyApplication.getShop().getLogo(),shop_manager_logo);
        }
    }
}
