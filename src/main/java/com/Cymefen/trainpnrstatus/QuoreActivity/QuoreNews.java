/*
 * Shows a news page from QuoreNewsGlob.news in a WebView with JavaScript on and allowed to open
 * windows. NewsWebViewClient keeps http and https links inside the WebView, hands other schemes to
 * other apps and shows load errors as toasts. Back finishes this screen and opens
 * QuoreLiveTrainAllstatus.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.QuoreUtils.QuoreNewsGlob;
import com.Cymefen.trainpnrstatus.R;

public class QuoreNews extends AppCompatActivity {
    private WebView webNews;
    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the live status screen is opened in its place.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),QuoreLiveTrainAllstatus.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_news);
        webNews = findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webNews.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is set before loadUrl, so the first page and every link from it already go
        // through it.
        webNews.setWebViewClient(new NewsWebViewClient(this));
        webNews.loadUrl(QuoreNewsGlob.news);
    }
    class NewsWebViewClient extends WebViewClient
    {
        private QuoreNews activity;

        NewsWebViewClient(QuoreNews activity)
        {
            this.activity=activity;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // description is the WebView's own error text, shown unchanged.
            Toast.makeText(activity,description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links that are not http or https (e.g. tel: or mailto:) are passed to another app,
            // and dropped when no app handles them. Returning true stops the WebView from loading
            // them itself.
            if ((!url.startsWith("http:"))&&(!url.startsWith("https:")))
            {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }
}
