/*
 * Home screen with three bottom tabs, each paired with one of three fragments held in parallel
 * arrays. onCreate registers the activity with MyApplication's activity list, sends every tab's
 * clicks to onClick and shows the first tab. onClick turns the clicked view into its index.
 * showTab adds a fragment on its first visit, only hides and shows it afterwards, and then
 * recolours the tab labels.
 */
package cn.zenredex.panocooker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.fragment.FirstFragment;
import cn.zenredex.panocooker.fragment.SecondFragment;
import cn.zenredex.panocooker.fragment.ThridFragment;

/**
 * 主页：底部三个标签切换三个Fragment
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created together with the activity. Index i goes with tabs[i], so both arrays must keep the
     * same order and length.
     */
    private Fragment[] fragments = new Fragment[]{new FirstFragment(), new SecondFragment(), new ThridFragment()};
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_first), (TextView) findViewById(R.id.tab_second), (TextView) findViewById(R.id.tab_third)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // 已打开的标签只隐藏不销毁，后台加载中的Fragment仍挂在Activity上
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i != index && fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.main_container, fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            // Only the chosen index gets the highlight colour: showTab(1), for example, highlights
            // the second label and gives the other two the unselected colour.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.status_actionBar_color : R.color.main_bottom_unhit));
        }
    }
}
