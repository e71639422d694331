/*
 * Shows a report document inside a WebView by loading it through the Google Docs embedded viewer,
 * with the report address built from a string resource followed by the stored AID. onCreateView
 * inflates the layout and hands it to initialize. initialize ties a progress bar to page loading
 * and installs a client that keeps link navigation inside the same WebView and shows a toast on
 * load errors, then starts the load.
 */
package com.branovex.client;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class PDF_Viwer extends Fragment {
    public static final String ID = "ID";
    public static final String ACTION = "Action";
    private WebView gv_webView;
    ProgressBar gv_progressBar;
    SharedPreferences gv_prefs;
    LinearLayout gv_urlContainer;
    /**
     * Starts as "0" and is replaced in initialize by the stored AID, which also falls back to "0"
     * when the preference is absent.
     */
    String gv_aid="0";


    public PDF_Viwer() {
        // Required empty public constructor
    }
    public static PDF_Viwer newInstance() {
        PDF_Viwer fragment = new PDF_Viwer();
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        // Must run before the view is returned, because it looks up children of this freshly
        // inflated view.
        initialize(view);
        getActivity().setTitle("Overall Report");
        return view;
    }
    private void initialize(View view) {

        gv_progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        gv_webView = (WebView) view.findViewById(R.id.webView);
        gv_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is made visible on every progress update, so a later load shows it
                // again, and it is hidden once progress reaches 100.
                gv_progressBar.setVisibility(ProgressBar.VISIBLE);
                gv_progressBar.setProgress(progress);
                if (progress == 100) {
                    gv_progressBar.setVisibility(ProgressBar.GONE);
                }
            }

        });

        gv_webView.getSettings().setBuiltInZoomControls(false);
        gv_webView.getSettings().setDisplayZoomControls(false);

        gv_urlContainer = (LinearLayout) view.findViewById(R.id.urlContainer);
        gv_urlContainer.setBackgroundColor(Color.parseColor("#FFFFF0"));

        gv_webView.setWebViewClient(new MyWebViewClient());

        //---- Fetch AID from sharedPreferences ----
        gv_prefs = getActivity().getSharedPreferences("client_waev_login",getActivity().MODE_PRIVATE);
        gv_aid = gv_prefs.getString("AID","0");
        // The AID is appended straight after the resource text with no separator, so an AID of 42
        // makes the report address end in 42; that whole address becomes the viewer's url
        // parameter.
        String url = "https://docs.google.com/gview?embedded=true&url=" + getString(R.string.report_url) + gv_aid;
        Log.e("PDF AID",""+gv_aid);
        gv_webView.getSettings().setJavaScriptEnabled(true);
        gv_webView.loadUrl(url);
    }
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback can fire for failed subresources as well as the main page, so one page
            // load may raise more than one toast.
            Toast.makeText(getActivity(),"Error in connection",Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, request, error);
        }
    }


}
