/*
 * Shows a full-screen dialog with a WebView for payment and other SDK pages. The constructor
 * inflates the layout, builds the WebView in code, enables JavaScript, registers a JsBridge as
 * "JSModel" and loads the URL. Its clients show page alerts natively, drive a progress bar, send
 * non-web links to external apps and close the dialog on the payment-finish page. The back key and
 * the back button both close through SdkManager and report a failed payment for pay URLs.
 * Dismissing the dialog tears down and destroys the WebView, and close() drops the dialog, so an
 * instance is shown at most once.
 */
package com.melrolor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.util.Logger;
import com.melrolor.sdk.openapi.GZCallback;

import java.net.URISyntaxException;

public class WebPayDialog {
    private Dialog dialog;
    private WebView webView;
    /**
     * The URL given at construction. The back handlers test this, not the page currently loaded.
     */
    private String url;
    private ImageView backButton;
    private ProgressBar progressBar;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (dialog != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
                builder.setTitle(null);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.show();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs 0 to 100. The bar hides at 100 and shows again when a new load starts.
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebPayDialog(final Activity act, String url) {
        Logger.log("加载地址" + url);
        this.url = url;
        // A full-screen style, looked up by name.
        dialog = new Dialog(act, CheckUtils.getStyleId(act, "gz_dialog_fullscreen"));
        LayoutInflater factory = LayoutInflater.from(act);
        final View rootView = factory.inflate(CheckUtils.getLayoutId(act, "gz_dialog_web"), null);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //监听
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SdkManager.GZYX.dismissWebDialog();
                    //关闭支付
                    if (!TextUtils.isEmpty(WebPayDialog.this.url)) {
                        // Only pay pages report cancellation: the SDK callback gets onFailure with
                        // code 0.
                        if (WebPayDialog.this.url.contains("/SdkPay/newPay")) {
                            GZCallback callback = SdkManager.GZYX.getCallback();
                            if (callback != null) {
                                callback.onFailure(0, "关闭支付");
                            }
                        }
                    }
                }
                return true;
            }
        });
        // The WebView is built on the application context, and the Activity is kept only for
        // dialogs, toasts and starting activities.
        webView = new WebView(act.getApplicationContext());
        FrameLayout frameLayout = rootView.findViewById(CheckUtils.getId(act, "gz_fl_content"));
        progressBar = rootView.findViewById(CheckUtils.getId(act, "gz_web_pb"));
        backButton = rootView.findViewById(CheckUtils.getId(act, "gz_iv_back"));
        // It fills the content frame, so the frame's position in the layout decides where the page
        // sits.
        frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Page scripts reach the bridge as window.JSModel.
        webView.addJavascriptInterface(new JsBridge(), "JSModel");
        webView.loadUrl(url);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("支付===" + url);
                // http and https links stay inside this WebView. Any other scheme is handed to the
                // system as an intent.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    // URI_INTENT_SCHEME parses "intent:" URIs with their extras, and treats other
                    // schemes as plain data URIs.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent.resolveActivity(act.getPackageManager()) == null) {
                        // 说明系统中不存在这个activity
                        Toast.makeText(act, "请安装对应的支付客户端", Toast.LENGTH_LONG).show();
                    } else {
                        // Adding CATEGORY_BROWSABLE and clearing the component and selector limits
                        // the launch to activities that accept browsable links, rather than a
                        // component named in the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // A request code of -1 asks for no result.
                        act.startActivityIfNeeded(intent, -1);
                    }
                } catch (URISyntaxException e) {
                    // A malformed URI is only logged, and returning true below stops WebView from
                    // trying to load it.
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log("开始加载" + System.currentTimeMillis() + "=====" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log("完成加载" + System.currentTimeMillis() + "=====" + url);
                /**
                 * 支付成功 手动关闭支付窗口
                 */
                if (url.contains("/Pay/payFinish")) {
                    SdkManager.GZYX.dismissWebDialog();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The log detail depends on API level, because WebResourceError.getDescription
                // needs API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.log("加载异常：" + request.getMethod() + "===" + request.getUrl().toString() + "***ERR***" + error.getDescription().toString());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.log("加载异常：" + request.getMethod() + "===" + request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, so pages with certificate problems never
                // display.
                handler.cancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webView != null) {
                    // The order matters: load a blank page, clear history, detach from the parent,
                    // then destroy. Nulling the field makes a repeat dismiss skip all of this.
                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    webView.clearHistory();

                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }

                    webView.destroy();
                    webView = null;
                }
            }
        });

        // Behaves the same as the back key, including the payment-failure report.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.GZYX.dismissWebDialog();
                //关闭支付
                if (!TextUtils.isEmpty(WebPayDialog.this.url)) {
                    if (WebPayDialog.this.url.contains("/SdkPay/newPay")) {
                        GZCallback callback = SdkManager.GZYX.getCallback();
                        if (callback != null) {
                            callback.onFailure(0, "关闭支付");
                        }
                    }
                }
            }
        });

    }

    public void show() {
        // After close() sets dialog to null, show() does nothing. A new WebPayDialog is needed to
        // display again.
        if (dialog != null) {
            dialog.show();
        }
    }

    public void close() {
        if (dialog != null) {
            // Dismissing triggers the WebView teardown registered in the constructor.
            dialog.dismiss();
        }
        dialog = null;
    }


}
