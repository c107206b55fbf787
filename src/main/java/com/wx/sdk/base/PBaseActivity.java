/*
 * Base activity that shows a web page: onCreate sets a layout holding a web view, a progress bar
 * and a back button, wires them in initViews, then lets the subclass load its content through
 * initContent. A JavaScript bridge named WXJsCallBack lets the page close the activity, while its
 * other two methods have empty bodies here.
 */
package com.wx.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wx.sdk.common.SdkManager;
import com.wx.sdk.utils.PTools;

/**
 * 公共加载映射的基类
 */

public abstract class PBaseActivity extends Activity {

    protected PBaseWebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up against SdkManager's activity, while the view ids below use
        // this activity.
        setContentView(PTools.getResId(SdkManager.getActivity(), "layout", "p_pay_webview"));
        initViews();
        initContent();
    }

    private void initViews(){
        webView = (PBaseWebView) findViewById(PTools.getResId(this, "id", "p_webview_wv"));
        progressBar = (ProgressBar) findViewById(PTools.getResId(this, "id", "p_webview_pb"));
        findViewById(PTools.getResId(this, "id", "p_webview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button calls onBackClosed; closewebview from the page finishes without
                // it.
                finish();
                onBackClosed();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shown on every progress update and hidden once progress reaches 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
        webView.addJavascriptInterface(new JsInterface(), "WXJsCallBack");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading before destroying, then clears the field so a second call skips the
        // teardown.
        if(webView != null){
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    public abstract void initContent();


    public class JsInterface {
        /**
         * 登录回调
         */
        @JavascriptInterface
        public void loginreturn(String json) {

        }

        /**
         * 关闭当前网页
         */
        @JavascriptInterface
        public void closewebview() {
            finish();
        }

        @JavascriptInterface
        public void Toast(String msg) {

        }
    }

    /**
     * 关闭界面
     */
    public abstract void onBackClosed();
}
