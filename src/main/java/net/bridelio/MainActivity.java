/*
 * Shows a web portal inside a WebView with JavaScript and zoom turned on, and keeps its own back
 * history. Each link click goes through InsideWebViewClient, which pushes the page being left onto
 * urls before loading the new one. The Back key pops that stack through goBack. The menu reloads
 * the current page or opens the start page. Each method finds the WebView again by its id.
 */
package net.bridelio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Stack;

public class MainActivity extends Activity {
	
	/**
	 * Pages left by intercepted link clicks, newest on top. The stack is empty until the first
	 * click.
	 */
	public Stack urls = new Stack();

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);

	    WebView webView = findViewById(R.id.webview);
	    webView.setBackgroundColor(Color.WHITE);

	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBuiltInZoomControls(true);
	    // With this client in place, link clicks load inside this WebView and each click is added
	    // to urls.
	    webView.setWebViewClient(new InsideWebViewClient());
	    
	    webView.loadUrl("https://news-portal.example/");
	  }

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back only navigates inside the app while there is history; otherwise the default handling applies
	    if ((keyCode == KeyEvent.KEYCODE_BACK) 
	        && (event.getRepeatCount() == 0)
	        && !urls.empty()) {
	      goBack();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }

	  public void goBack(){
		if(!urls.empty()){
			// Calling loadUrl directly does not pass through shouldOverrideUrlLoading, so going
			// back adds nothing to the stack. After clicks A→B→C, two presses of Back show B and
			// then A, and the stack is then empty.
			String lastUrl = urls.pop().toString();
            WebView webView = findViewById(R.id.webview);
    	    webView.loadUrl(lastUrl);
		}
	  }
	  private class InsideWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	      urls.push(view.getUrl());
	      view.loadUrl(url);
	      // Returning true tells the WebView that the app has already started this load itself.
	      return true;
	    }
	  }
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      // Handle item selection
	      switch (item.getItemId()) {
	          case R.id.action_refresh:
	              urlRefresh();
	              return true;
	          case R.id.action_home:
	        	  loadHome();
	              return true;
	      }
	      return true;
	  }
	  
	  public void urlRefresh(){
          WebView webView = findViewById(R.id.webview);
          // Loads the current URL again. This load also skips the history stack.
          webView.loadUrl(webView.getUrl());
	  }
	  
	  public void loadHome(){
          WebView webView = findViewById(R.id.webview);
          webView.loadUrl("https://news-portal.example/");
	  }
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	      // Inflate the menu; this adds items to the action bar if it is present.
	      getMenuInflater().inflate(R.menu.main, menu);
	      return true;
	  }
}
