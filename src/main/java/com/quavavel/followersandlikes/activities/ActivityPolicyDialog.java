/*
 * Shows the bundled privacy policy page in a WebView when the launching intent's data URI contains
 * "policy", and loads an empty URL otherwise. A progress dialog covers the wait, and the WebView
 * becomes the content view only after its page finishes loading.
 */
package com.quavavel.followersandlikes.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.quavavel.followersandlikes.helpers.InstagramHelper;

public class ActivityPolicyDialog extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();

        if(intent !=null) {
            ProgressDialog progressDialog=new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("loading privacy policy");
            progressDialog.show();

            InstagramHelper.logMessage(intent.toString());
            Uri data=intent.getData();

            final WebView webView = new WebView(this);
            String myUrl=data.toString().contains("policy")?"file:///android_asset/privacypolicy.html":"";

            webView.loadUrl(myUrl);

            webView.setWebViewClient(new WebViewClient(){

                @Override public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                    // The content is set only here, so the screen stays empty behind the progress
                    // dialog until loading ends.
                    setContentView(webView);
                    super.onPageFinished(view, url);
                }

            });
        }else{
            finish();
        }
    }
}
