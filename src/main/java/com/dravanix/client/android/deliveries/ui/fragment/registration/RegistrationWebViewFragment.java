/*
 * Displays a web page whose URL is passed as a fragment argument, with pinch zoom but no on-screen
 * zoom buttons. The back view forwards clicks to the host activity when that activity implements
 * OnBackButtonClickListener. The listener is captured in onAttach and cleared in onDetach.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.listener.OnBackButtonClickListener;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;

/**
 * Show Legal notice
 */
public class RegistrationWebViewFragment extends BaseFragment implements View.OnClickListener, RegistrationFragment {

	/**
	 * Argument key for the page URL; getWebViewInstance writes it and onViewCreated reads it.
	 */
	private static final String EXTRA_URL = "EXTRA_URL";

	// ///////////////////////////////////////////////////////////
	// / Views
	// ///////////////////////////////////////////////////////////

	private View mBackView;

	private WebView mWebView;

	/**
	 * Stays null when the host activity does not implement the interface, and is set back to null
	 * on detach.
	 */
	private OnBackButtonClickListener mBackButtonClickListener = null;

	// ///////////////////////////////////////////////////////////
	// / Lifecycle
	// ///////////////////////////////////////////////////////////

	public static RegistrationWebViewFragment getWebViewInstance(Context context, String url) {
		// Keeping the URL in the arguments bundle lets it survive fragment recreation.
		final RegistrationWebViewFragment fragment = new RegistrationWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_URL, url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity does not implement the interface, the ClassCastException is only
			// printed and the back view does nothing when clicked.
			mBackButtonClickListener = (OnBackButtonClickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_legal_notice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBackView = getView().findViewById(R.id.legal_notice_back);
		mWebView = (WebView) getView().findViewById(R.id.legal_notice_webview);
		// Built-in zoom enables pinch gestures, and the next line hides the on-screen zoom
		// buttons.
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);

		String url = getArguments().getString(EXTRA_URL);

		mWebView.loadUrl(url);

		mBackView.setOnClickListener(this);
	}

	@Override
	public void onDetach() {
		// Cleared before super.onDetach so no reference to the detached activity is kept.
		mBackButtonClickListener = null;

		super.onDetach();
	}

	// ///////////////////////////////////////////////////////////
	// / On Click Listeners
	// ///////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.legal_notice_back:
			// The null check covers both an activity without the interface and clicks that arrive
			// after detaching.
			if (mBackButtonClickListener != null)
				mBackButtonClickListener.onBackClick();
			break;
		}
	}

	@Override
	public boolean onBackClicked() {
		return false;
	}
}
