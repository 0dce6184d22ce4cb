/*
 * Shows the shop's background-music choices and lets the user pick one. On creation it fetches the
 * music list for the current shop into a list that backs the adapter. Tapping a row sends the
 * chosen music id to the server, marks only that row as checked, and streams the track through one
 * reused MediaPlayer. Leaving by the back key or by goBack stops playback before finishing, and
 * onDestroy stops and releases the player.
 */
package cn.zenredex.panocooker.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.MusicsAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Music;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BgmusicActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView bgmusic_title;
    private ListView listView;
    /**
     * Backing list handed to the adapter once; initData refills it in place so the adapter's
     * reference stays current.
     */
    private List<Music> list = new ArrayList<Music>();
    private MusicsAdapter musicsAdapter;
    /**
     * One player reused for every selection; it is reset before each new source so tapping during
     * playback switches tracks.
     */
    private MediaPlayer mp = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bgmusic);
        // initView must run before afterView and initAdapter, since both use the views it looks
        // up.
        initToolBar();
        initView();
        afterView();
        initAdapter();
        initData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tells the server which music this shop uses. The success body is ignored, and a
                // failure is shown as a toast posted through runOnUiThread.
                Downloading.doClientGetCookie1("https://shop.example/app/updateShop?id="+ MyApplication.getShop().getId()+"&musicId="+list.get(position).getId(), BgmusicActivity.this, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onFailed(final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(BgmusicActivity.this, error);
                            }
                        });
                    }
                });
                // Clears every check flag and then sets the tapped one, so only one row shows as
                // selected; tapping row 2 of 4 leaves only item 2 checked.
                for (int i = 0;i<list.size();i++){
                    list.get(i).setIsCheck(false);
                }
                list.get(position).setIsCheck(true);
                musicsAdapter.notifyDataSetChanged();
                // reset returns the player to the idle state that setDataSource requires; the
                // item's thumb value is used as the audio source.
                mp.reset();
                try {
                    mp.setDataSource(list.get(position).getThumb());
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    // Prepares without blocking the UI thread; playback begins in onPrepared.
                    mp.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        bgmusic_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.listView_bgmusic);
    }

    private void afterView() {
        bgmusic_title.setText("背景音乐");
    }

    /**
     * 初始化音乐列表。
     */
    private void initAdapter(){
        musicsAdapter = new MusicsAdapter(this,list);
        listView.setAdapter(musicsAdapter);
    }

    /**
     * 服务器获取数据
     */
    private void initData() {
        // Requests the music list for the current shop id, parses the JSON array with Gson into
        // Music objects, and replaces the list contents before refreshing the adapter.
        Downloading.doClientGetCookie1("https://shop.example/app/getMusic?id=" + MyApplication.getShop().getId(), this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                List<Music> temp = gson.fromJson(s, new TypeToken<ArrayList<Music>>() {
                }.getType());
                list.clear();
                list.addAll(temp);
                musicsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(BgmusicActivity.this, error);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player so its resources are freed; it cannot be used after
        // release.
        if (mp!=null) {
            mp.stop();
            mp.release();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mp!=null) {
                    mp.stop();
                }
                finish();
                break;
        }
        return true;
    }

    /**
     * Same effect as the back key: stops playback, then finishes.
     */
    public void goBack(View view) {
        if (mp!=null) {
            mp.stop();
        }
        finish();
    }
}
