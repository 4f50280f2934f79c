/*
 * Shows the app's web page in a WebView, picked by the device's Traditional or Simplified Chinese
 * or English setting, with app parameters added to its URL and to links on the same host. A load
 * error hides the WebView and shows a no-network text, and any file the page starts to download is
 * passed to DownloadService. The download broadcast receiver is registered in onCreate and
 * released either on Back with no history, which clears the field, or in onDestroy when the field
 * is still set.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;

public class WebViewActivity extends Activity {
    private WebView mWebView;
    private boolean error;
    private static final String CHINESE_WEBSITE = "http://www.acme.example/mobile/web/index_cn.html"; //links to Chinese web page
    private static final String ENGLISH_WEBSITE = "http://www.acme.example/mobile/web/index_en.html"; //links to English web page
    private static final String TRADITIONAL_WEBSITE = "http://www.acme.example/mobile/web/index_tw.html"; // links to TraditionChinese Web page
    private DownloadBroadcast downloadBroadcast;  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Registered before super.onCreate; clearing the field in onKeyDown and the null check in
    	// onDestroy keep it to a single unregister, since a second one would throw.
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("talbetraBroadcast");
        downloadBroadcast = new DownloadBroadcast();
        registerReceiver(downloadBroadcast, intentFilter);
        
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.webview_layout);
        
        mWebView = (WebView) findViewById(R.id.WebView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);        
        
        mWebView.setWebViewClient(new WebViewClient() {
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Links on the app's own site get its parameters; a link to another host loads as it is.
        		boolean ownSite = Uri.parse(ENGLISH_WEBSITE).getHost().equals(Uri.parse(url).getHost());
        		view.loadUrl(ownSite ? processWebsite(url) : url);
        		// Returning true stops the WebView from loading the original URL itself, because
        		// the line above has already loaded it.
        		return true;
        	}
        	
            public void onPageFinished(WebView view, String url) {
            	// After a failed load, history is cleared, so Back ends the activity instead of
            	// stepping through earlier pages.
            	TextView textError = (TextView) findViewById(R.id.textErrorView);
                if (error) {
                    mWebView.clearHistory();
                	textError.setVisibility(View.VISIBLE);

                	textError.setText(getString(R.string.no_net));
                } else {
                    error = false;
                    mWebView.setVisibility(View.VISIBLE);
                    textError.setVisibility(View.INVISIBLE);
                }
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
            		String description, String failingUrl) {
            	error = true; //thereby errors stay permanently(lasting). 
            	mWebView.setVisibility(View.INVISIBLE);
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        
        /*
         * If your phone is installed Traditional Chinese, please go to Traditional Chinese Web page.
         * Otherwise if your phone is installed Simple Chinese , please go to Simple Chinese Web page.
         * Otherwise, please go to English Web page.
         */ 
        
        String webUrl;
        
		if (ContextUit.isTraditional()) {
			webUrl = processWebsite(TRADITIONAL_WEBSITE); // traditional Chinese
		} else if (ContextUit.isChinese()) {
			webUrl = processWebsite(CHINESE_WEBSITE); // Simple Chinese
        } else {
        	webUrl = processWebsite(ENGLISH_WEBSITE);
        }
        mWebView.loadUrl(webUrl);
        

        // 通过DownloadService下载
        DownloadListener downloadListener = new DownloadListener() {
				@Override
				public void onDownloadStart(String url,
						String userAgent, String contentDisposition,
						String mimetype, long contentLength) {
					download(url);
				}
        	
        };
        mWebView.setDownloadListener(downloadListener);
    }
    
	/**
	 * Appends the app parameters to the url
	 * 
	 * @param url
	 * @return String
	 */
	private String processWebsite(String url) {
		
		// Adds ? when the URL has no query and & otherwise. For example, a page with no query
		// becomes page?page_ver=2&appName=virgo_clock_widget&local_lang=..., while one ending in
		// ?a=1 gets &page_ver=2... appended.
		Uri uri = Uri.parse(url);
		String resultURL;
		if (uri.getQuery() == null) {
			resultURL = url + "?";
		} else {
			resultURL = url + "&";
		}

		DataManager dataManager = DataManager.getInstance();

		resultURL += "page_ver=" + "2" 
				+ "&appName=" + "virgo_clock_widget"
				+ "&local_lang=" + dataManager.getLanguageCode() 
				+ "&chanel=" + dataManager.GetTONGDAOVALUE(this) 
				+ "&uuid=" + dataManager.getUUID(this)
				+ "&sid=" + dataManager.GetSoftWareID();

		// If the version name cannot be found, the ver parameter is left off and the rest is still
		// returned.
		try {
			resultURL += "&ver=" + dataManager.getVersionName(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultURL;
	}
    
    
    
    
    private void download(String url) {
    	//goes to background service
        Intent serviceIntent = new Intent(this, DownloadService.class);
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("downloadDir", "TalbeTra");
        Uri uri = Uri.parse(url);
        // The file name comes from the link's name query parameter, cut down by fileNameOnly; a
        // link without that parameter gives a null name.
        serviceIntent.putExtra("apkName", fileNameOnly(uri.getQueryParameter("name")));
        serviceIntent.putExtra("type", UploadSetting.SERVICE_ADD_DOWNLOAD_URL);
        startService(serviceIntent);

    }

    /**
     * Reduces a name to its last path segment so it names a file inside the download folder.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        // Cuts after the last slash or backslash: a/b\c.apk gives c.apk, a name with neither is
        // kept whole, and a trailing slash, . or .. gives null.
        String result = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (result.length() == 0 || result.equals(".") || result.equals("..")) {
            return null;
        }
        return result;
    }

     

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only when no history is left does it release the
		// receiver and clear the field so onDestroy skips it; default handling then closes the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK){
			unregisterReceiver(downloadBroadcast); //释放广播
			downloadBroadcast = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Left other than by Back (rotated or finished): the receiver is released here.
		if (downloadBroadcast != null) {
			unregisterReceiver(downloadBroadcast);
		}
		super.onDestroy();
	}
}
