package com.belvolia.jrkt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvolia.jrkt.R;

/**
 * The course's key points: its HTML content shown in a WebView. The content may arrive before
 * the view exists, so it is kept and shown when the view is made.
 */
public class MainPointFragment extends Fragment {

	private WebView mWebView;
	private String mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_point, container, false);
		mWebView = (WebView) view.findViewById(R.id.main_point_web);
		showContent();
		return view;
	}

	public void loadData(String content) {
		mContent = content;
		showContent();
	}

	private void showContent() {
		if (mWebView != null && mContent != null) {
			mWebView.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null);
		}
	}
}
