/*
 * A title-less Dialog whose content is a layout the caller passes in. setMessage writes into that
 * layout's tv_loading_msg TextView, so any layout used must contain one. The no-title request has
 * to precede setContentView.
 */
package cn.zenredex.panocooker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.zenredex.panocooker.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private TextView tv_loading_msg;

    public LoadingDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        tv_loading_msg = (TextView) findViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String message) {
        tv_loading_msg.setText(message);
    }
}
