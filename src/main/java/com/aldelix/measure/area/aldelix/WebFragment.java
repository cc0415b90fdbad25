/*
 * Displays web pages in tabbed WebViews: a main tab for the address in the url argument and at
 * most one extra protocol tab, opened when a followed link contains the trigger string. WebViews
 * are kept in webViewList across view recreation and moved into the new layout, so a page is
 * reloaded only when the address argument changes. Each tab header, its WebView and its title view
 * refer to each other through view tags, which the chrome client uses to show page titles. Back,
 * forward and reload act on selectedTab, the most recently added tab.
 */
package com.aldelix.measure.area.aldelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AbstractFragment;

import java.util.HashMap;

public final class WebFragment extends AbstractFragment implements
		View.OnClickListener {

	public static final String ARGUMENT_URL = "url";

	private static final String PROTO_TAB = "protocol";
	private static final String MAIN_TAB = "main";
	private static final String NEW_TAB_TRIGGER_URL = "goto.php?target=tst_";
	/**
	 * The single instance handed out by getInst; fragments built with new, as in AldelixFragment,
	 * do not use it.
	 */
	private static AbstractFragment instance;

	private ViewGroup topViewGroup;
	private ViewGroup bottomViewGroup;
	private LayoutInflater inflater;
	private WebView selectedTab;
	private HashMap<String, WebView> webViewList = new HashMap<String, WebView>(2);
	/**
	 * The address the cached tabs were opened with.
	 */
	private String mainUrl;

	private WebChromeClient webChromeClient = new WebChromeClient() {

		// The WebView's tag is its title TextView, set in newTab.
		@Override
		public void onReceivedTitle(final WebView view, final String title) {
			((TextView) view.getTag()).setText(title);
		}

	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView webView,
				final String url) {
			// Returning true keeps the link out of the current WebView. With only the main tab
			// open (size 1) the link gets its own tab; once there are two tabs (size 2), it loads
			// in place.
			final boolean open = url.contains(NEW_TAB_TRIGGER_URL)
					&& webViewList.size() < 2;
			if (open) {
				newTab(url, PROTO_TAB);
			}
			return open;
		}

	};
	private Activity activity;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup root, final Bundle savedInstanceState) {
		activity = this.getActivity();
		final Bundle args = getArguments();
		final String url = args.getString(ARGUMENT_URL);
		this.inflater = inflater;
		// A changed address (the CurricuLAB setting) opens a new page instead of the cached one.
		if (!url.equals(mainUrl)) {
			// Emptying the cache makes newTab create and load fresh WebViews for the new address.
			webViewList.clear();
			mainUrl = url;
		}


		View view = inflater.inflate(R.layout.aldelix_web, root, false);
		setHasOptionsMenu(true);
		topViewGroup = (ViewGroup) view.findViewById(R.id.aldelix_web_top);
		bottomViewGroup = (ViewGroup) view.findViewById(R.id.aldelix_web_bottom);

		newTab(url, MAIN_TAB);

		view.findViewById(R.id.aldelix_web_back).setOnClickListener(this);
		view.findViewById(R.id.aldelix_web_forward).setOnClickListener(this);
		view.findViewById(R.id.aldelix_web_reload).setOnClickListener(this);

		if(!Utils.isLandscape()){
			view.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
			view.findViewById(R.id.backButton).setOnClickListener(this);
		}

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void newTab(final String url, final String name) {
		final View tab = inflater.inflate(R.layout.aldelix_web_tab, null);
		final View tabTitle = tab.findViewById(R.id.aldelix_web_tab_title);
		final View tabClose = tab.findViewById(R.id.aldelix_web_tab_close);
		WebView webView = webViewList.get(name);
		boolean firstUse = true;
		// A cached WebView without a parent is not reused; a new one replaces it in the map.
		if (webView != null && webView.getParent() != null) {
			// cached webview still attached to the old layout: move it over
			firstUse = false;
			((ViewGroup) webView.getParent()).removeView(webView);
		} else {
			// no attached webview for this tab yet: create a new one
			webView = new WebView(activity);
			webViewList.put(name, webView);
		}
		// Tags link the tab to its WebView and the WebView to its title view, while both the title
		// and close views point back to the tab.
		tab.setTag(webView);
		tabTitle.setTag(tab);
		tabClose.setTag(tab);
		webView.setTag(tabTitle);
		topViewGroup.addView(tab);
		bottomViewGroup.addView(webView);
		// Only new WebViews get clients, settings and a load; a moved one keeps its page, so just
		// its title is copied to the new header.
		if (firstUse) {
			webView.setWebChromeClient(webChromeClient);
			webView.setWebViewClient(webViewClient);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
		} else {
			((TextView) tabTitle).setText(webView.getTitle());
		}
		// The newest tab becomes the target of the back, forward and reload buttons.
		selectedTab = webView;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.aldelix_web_back:
			selectedTab.goBack();
			break;
		case R.id.aldelix_web_forward:
			selectedTab.goForward();
			break;
		case R.id.aldelix_web_reload:
			selectedTab.reload();
			break;
		case R.id.backButton:
			// This button is only made visible in portrait, as set in onCreateView.
			getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
			getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			break;
		}
	}

	/**
	 * Lazily creates the shared instance and points it at the given activity on each call, so the
	 * most recent caller's activity is the one used.
	 */
	public static AbstractFragment getInst(TestActivity activity){
		if (instance == null) {
			instance = new WebFragment();
		}
		instance.setParentActivity(activity);
		return instance;
	}
}
