package jp.co.fenvetix.sumikkogurashi.sumisumi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "URL" extra. A link to a URL that a browser cannot load (not http or
 * https, such as the app's own scheme) is handed back to AppActivity as the "url" extra with
 * RESULT_OK, and the page closes. Back closes it without a result.
 */
public class SMWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                setResult(RESULT_OK, new Intent().putExtra("url", url));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
