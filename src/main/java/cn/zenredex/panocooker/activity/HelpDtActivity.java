/*
 * Shows one help article: the toolbar title comes from the intent's "name" extra, and the page
 * address from its "pic" extra is loaded into an embedded web view; goBack just closes the screen.
 */
package cn.zenredex.panocooker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;

/**
 * 帮助详情：标题取extra "name"，网页取extra "pic"
 */
public class HelpDtActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_dt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name)).setText(getIntent().getStringExtra("name"));
        WebView help_webView = (WebView) findViewById(R.id.help_webView);
        // A plain WebViewClient makes links tapped on the page open inside this web view rather
        // than in an external browser.
        help_webView.setWebViewClient(new WebViewClient());
        // The address goes through Downloading.rewrite before loading, the same hook the shared
        // Volley queue in MyApplication applies to every request URL.
        help_webView.loadUrl(Downloading.rewrite(getIntent().getStringExtra("pic")));
    }

    public void goBack(View view) {
        finish();
    }
}
