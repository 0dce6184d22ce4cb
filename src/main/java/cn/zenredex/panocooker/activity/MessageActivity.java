/*
 * Lists six fixed message categories and opens MsDisActivity for the tapped one. The category goes
 * in the intent's flags value, 1 to 6, and the middle four rows also send an integer "type" extra.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.R;

/**
 * 消息中心：六类消息，点击进入MsDisActivity(flag 1-6)
 */
public class MessageActivity extends AppCompatActivity {
    /**
     * Order matters: each name's index plus one becomes the flag sent to MsDisActivity.
     */
    private String[] names = new String[]{"系统通知", "点赞通知", "标签通知", "数据日报通知", "留言通知", "作者通知"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name)).setText("消息");
        ListView listView_message = (ListView) findViewById(R.id.listView_message);
        listView_message.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int flag = position + 1;
                Intent intent = new Intent(MessageActivity.this, MsDisActivity.class);
                intent.setFlags(flag);
                // Only rows 1 through 4 (flags 2 to 5) get a type, computed as flag plus 10.
                // Tapping the third row, for example, sends flag 3 and type 13, while the first
                // and last rows send no type at all.
                if (flag >= 2 && flag <= 5) {
                    intent.putExtra("type", flag + 10);//点赞12 标签13 数据日报14 留言15
                }
                startActivity(intent);
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
