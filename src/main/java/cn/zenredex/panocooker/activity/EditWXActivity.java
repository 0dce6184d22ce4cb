/*
 * Edits either the shop title (mode 1, limit 28 characters) or its introduction (mode 2, limit
 * 114), with the mode taken from the launching intent's flags. A text watcher keeps a
 * "count/limit" label current and removes input beyond the limit. Leaving by the back key or the
 * back button finishes the screen and broadcasts the edited text under the shared action, with the
 * mode put back into the flags so a receiver can tell title from content.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;

public class EditWXActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private EditText edt_wx;
    private TextView tv_wx_num;
    /**
     * Holds the raw intent flags; only exactly 1 or 2 selects a mode, and any other value leaves
     * the field, counter and broadcast extras empty.
     */
    private int flag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wx);
        initTB();
        initView();
        flag = getIntent().getFlags();
        if (flag == 1) {
            toolBar_title.setText("标题编辑");
            edt_wx.setText(MyApplication.getShop().getTitle());
            tv_wx_num.setText(MyApplication.getShop().getTitle().length() + "/28");
        } else if (flag == 2) {
            toolBar_title.setText("正文编辑");
            edt_wx.setText(MyApplication.getShop().getIntroduce());
            tv_wx_num.setText(MyApplication.getShop().getIntroduce().length() + "/114");
        }

        edt_wx.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the text after the change so afterTextChanged can compare its length
                // against the limit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                if (flag == 1) {
                    tv_wx_num.setText(number + "/28");
                } else if (flag == 2) {
                    tv_wx_num.setText(number + "/114");
                }
                selectionStart = edt_wx.getSelectionStart();
                selectionEnd = edt_wx.getSelectionEnd();
                if (flag == 1) {
                    if (temp.length() > 28) {
                        // Removes the character just before the cursor, the one that pushed the
                        // length over the limit; e.g. typing a 29th title character deletes it
                        // again.
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        // Setting the text re-enters this watcher; the text is then within the
                        // limit, so the second pass only refreshes the counter.
                        edt_wx.setText(s);
                        edt_wx.setSelection(tempSelection);
                    }
                } else if (flag == 2) {
                    if (temp.length() > 114) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        edt_wx.setText(s);
                        edt_wx.setSelection(tempSelection);
                    }
                }
            }
        });
    }

    private void initTB() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        edt_wx = (EditText) findViewById(R.id.edt_wx);
        tv_wx_num = (TextView) findViewById(R.id.tv_wx_num);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Intent intent = new Intent();
                intent.setAction("cn.zenredex.share");
                if (flag == 1) {
                    intent.putExtra("title", edt_wx.getText().toString());
                    // The mode value is combined with FLAG_EXCLUDE_STOPPED_PACKAGES, so it reaches
                    // receivers in the flags alongside that bit rather than as an extra.
                    intent.setFlags(1 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                } else if (flag == 2) {
                    intent.putExtra("content", edt_wx.getText().toString());
                    intent.setFlags(2 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                }
                finish();
                sendBroadcast(intent);
            }
            break;
        }
        return true;
    }

    /**
     * Same save-and-broadcast path as the back key, for the toolbar's back button.
     */
    public void goBack(View view) {
        Intent intent = new Intent();
        intent.setAction("cn.zenredex.share");
        if (flag == 1) {
            intent.putExtra("title", edt_wx.getText().toString());
            intent.setFlags(1 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        } else if (flag == 2) {
            intent.putExtra("content", edt_wx.getText().toString());
            intent.setFlags(2 | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        }
        finish();
        sendBroadcast(intent);
    }
}
