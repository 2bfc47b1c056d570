/*
 * WebView subclass that passes each scroll change on to at most one registered callback, after the
 * WebView has handled it itself. The three constructors only forward to WebView's matching
 * constructors.
 */
package com.talmetia.vachnamrut;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports every scroll change to a callback.
 */
public class ObservableWebView extends WebView {

	public interface OnScrollChangedCallback {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * This stays null until a callback is set. Setting a new callback replaces the old one, and
	 * setting null stops the reports.
	 */
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(final Context context) {
		super(context);
	}

	public ObservableWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		// super runs first so the view's own scroll handling is complete before the callback sees
		// the new offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}
}
