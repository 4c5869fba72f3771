/*
 * Shows one web page. The title bar gets a back button, its title follows the page title as the
 * page loads, and fetchData loads the URL taken from the launch extras.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;

/**
 * 网页页面：显示 "data_key" 中的 url（推送链接等）
 */
public class WebViewActivity extends BasePageActivity {
    private AQuery mAQuery;
    private WebView mWebView;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_webview);
        mAQuery = new AQuery(this);
    }

    @Override
    protected void findViews() {
        mWebView = (WebView) findViewById(R.id.webview_wv_content);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "finish");
        mAQuery.id(R.id.titlebar_tv_back_text).text("返回");
        // JavaScript runs in every page this view loads, including pages reached through links.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // onReceivedTitle can fire more than once per page, and each call replaces the
                // title text.
                mAQuery.id(R.id.titlebar_tv_title_name).text(title);
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {
        // 推送的 extra 缺失时为空串，此时不加载
        String url = mBundle.getString("data_key");
        // TextUtils.isEmpty covers both null and "", so neither loads anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }
}
