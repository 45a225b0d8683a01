/*
 * Shows an HTML page in a WebView. It loads a file from the assets folder when EXTRA_PAGE_ASSETS
 * names one, and otherwise reads the raw resource whose id comes from EXTRA_PAGE_RES_ID, falling
 * back to a default raw page.
 */
package net.brisavia.kendroid;

import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewActivity extends KendamAppBaseActivity {

    public static final String EXTRA_PAGE_ASSETS = "webview.page.assets.name.extra";
    public static final String EXTRA_PAGE_RES_ID = "webview.page.resource.id.extra";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.webview);
        setTitle(R.string.main_credits);

        WebView wv = (WebView) findViewById(R.id.webView);

        String assetsName = getIntent().getStringExtra(EXTRA_PAGE_ASSETS);
        if (assetsName == null) {
            int resId = getIntent().getIntExtra(EXTRA_PAGE_RES_ID, R.raw.jka_beg);
            try {
                String data = readFromResource(resId);
                wv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            wv.loadUrl("file:///android_asset/" + assetsName);
        }
    }

    /**
     * Reads the raw resource line by line. readLine drops line terminators, so the returned text
     * has no line breaks.
     */
    private String readFromResource(int resId) throws IOException {
        InputStream inputStream = getResources().openRawResource(resId);
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } finally {
            // Closing the reader in finally also closes the underlying resource stream, even when
            // a read throws.
            r.close();
        }
        return total.toString();
    }
}
