/*
 * Loads the URL passed as extra "0", put there by BaseActivity.skip, into a WebView; the back
 * control finishes the screen.
 */
package com.obdatia.hxdsb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdatia.hxdsb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shows the link under "0" in a web view.
 */
public class ADVActivity extends BaseActivity {

	@ViewInject(R.id.adv_webview)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, which sets the content view; otherwise injection finds
		// no views and webView stays null.
		ViewUtils.inject(this);
		// With a WebViewClient set, links the page follows open inside this WebView rather than
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl((String) getVo("0"));
	}

	@OnClick(R.id.adv_back)
	void back(View v) {
		finish();
	}

	@Override
	public int layoutId() {
		return R.layout.activity_adv;
	}
}
