/*
 * Shows a web page for a URL given at creation, in a layout with a back button. Back taps are
 * forwarded to the host activity through OnBackButtonClickListener.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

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

/**
 * Fragment for webview.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Null when the host activity does not implement the interface, and after onDetach. onClick
     * checks it before use.
     */
    private OnBackButtonClickListener mBackButtonClickListener = null;

    private static final String EXTRA_URL = "EXTRA_URL";

    private View mBackView;
    private WebView mWebView;


	/**
	 * Creates the fragment showing the given URL.
	 *
	 * @param context
	 * @param url the URL to load
     * @return {@link WebViewFragment}
	 */
	public static WebViewFragment getWebViewInstance(Context context, String url) {
		// The URL is stored as a fragment argument, so it survives recreation. The context
		// parameter is not read.
		final WebViewFragment fragment = new WebViewFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
		fragment.setArguments(bundle);
		return fragment;
	}

    //__________________________________________________________________________________________________
    //  Lifecycle
    //__________________________________________________________________________________________________

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mBackButtonClickListener = (OnBackButtonClickListener) activity;
        } catch (ClassCastException e) {
            // activity does not implement the back button listener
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

        // Reads the URL stored by getWebViewInstance and loads it every time the view is created.
        String url = getArguments().getString(EXTRA_URL);
        mWebView.loadUrl(url);

        mBackView.setOnClickListener(this);

    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding the detached activity.
        mBackButtonClickListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.legal_notice_back:
                if (mBackButtonClickListener != null) {
                    // Forwards the tap to the host. Nothing happens when the activity does not
                    // implement the listener.
                    mBackButtonClickListener.onBackClick();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onBackClicked() {
        // Always returns false here, whereas ViewMessageFragment returns true after asking its
        // navigator to go back.
        return false;
    }
}
