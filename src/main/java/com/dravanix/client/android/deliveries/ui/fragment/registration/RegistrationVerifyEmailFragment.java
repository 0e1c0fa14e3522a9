/*
 * Shows the address the user registered with and, if the device has mail apps, a button that opens
 * a chooser listing them. onViewCreated reads the address argument, fills the caption and builds
 * the chooser intent once. The click handler only launches that stored intent, and the button is
 * hidden when no intent could be built. Back returns to the authorization screen with a cleared
 * back stack.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.AuthorizationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.sdk.AndroidClientContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * When the user has registred with the DRAVANIX Server,
 * the current fragment displays information regarding the mail
 * which needs to be verified.
 *
 */
public class RegistrationVerifyEmailFragment extends BaseFragment
		implements
			RegistrationFragment,
            View.OnClickListener {
	
	
    private static final String TAG = AndroidClientContext.getTag(RegistrationVerifyEmailFragment.class);
	
	/**
	 * Required argument; onViewCreated throws IllegalArgumentException when it is missing.
	 */
	public static final String ARGUMENT_EMAIL_ADDRESS = "email_address";
	
	private String email;
	
	private TextView mCaption;
    private View mOpenApp;

    /**
     * Chooser built by getAvailableMailApps; it stays null when no app was found or the lookup
     * threw, and then the button is hidden.
     */
    private Intent openMailAppIntent = null;
	
	private boolean isDone = false;
	
	public static RegistrationVerifyEmailFragment getInstance(String emailAddress) {
		RegistrationVerifyEmailFragment fragment = new RegistrationVerifyEmailFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENT_EMAIL_ADDRESS, emailAddress);
		fragment.setArguments(arguments);
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_registration_verify_email, container, false);
		return v;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        mCaption = (TextView) view.findViewById(R.id.registration_verify_email_mail_address);
        mOpenApp = view.findViewById(R.id.registration_verify_email_open_mail_app);

		email = getArguments().getString(ARGUMENT_EMAIL_ADDRESS);
		// A missing address stops the fragment before any view is filled in.
		if (email == null) throw new IllegalArgumentException(getClass().getSimpleName() + " requires the email address as an argument");

        mCaption.setText(email);

        // retrieve the mail apps and if there are any, show the button for them
        getAvailableMailApps();

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (openMailAppIntent != null) {
            mOpenApp.setOnClickListener(this);
        } else {
            mOpenApp.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	public boolean onBackClicked() {
		INavigator navigator = getNavigator();
    	// Back leaves registration for the authorization screen, and clearing the back stack drops
    	// the registration fragments behind it.
    	navigator.clearBackStackAndSetFragment(new AuthorizationFragment());
		return true;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_verify_email_open_mail_app:
                handleOpenMailApp();
                break;
        }
    }

    private void getAvailableMailApps() {
        try {
            // from api 15 on, also collect the apps of the email app category

            PackageManager pm = getActivity().getPackageManager();

            // Keyed by package name so each app appears once; insertion order puts the
            // email-category apps first and decides which app becomes the chooser's target.
            LinkedHashMap<String, LabeledIntent> packageToIntentMap = new LinkedHashMap<>();

            // CATEGORY_APP_EMAIL is queried only on API 15 and above, and each match is opened
            // directly by its activity class name.
            if (Build.VERSION.SDK_INT > 14) {
                Intent emailAppCategoryIntent = new Intent(Intent.ACTION_MAIN);
                emailAppCategoryIntent.addCategory(Intent.CATEGORY_APP_EMAIL);

                List<ResolveInfo> emailAppCategoyResolved = pm.queryIntentActivities(emailAppCategoryIntent, 0);
                for (ResolveInfo resInfo : emailAppCategoyResolved) {
                    String packageName = resInfo.activityInfo.packageName;
                    String componentName = resInfo.activityInfo.name;
                    if (!packageToIntentMap.containsKey(packageName)) {
                        Intent activityIntent = new Intent();
                        activityIntent.setClassName(packageName, componentName);
                        packageToIntentMap.put(packageName,
                                new LabeledIntent(activityIntent, packageName, resInfo.loadLabel(pm), resInfo.icon));
                    }
                }
            }
            Intent actionViewMailtoIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("mailto:"));

            List<ResolveInfo> actionViewMailtoResolved = pm.queryIntentActivities(actionViewMailtoIntent, 0);
            for (ResolveInfo resInfo : actionViewMailtoResolved) {
                String packageName = resInfo.activityInfo.packageName;

                // Apps already found by category are skipped; mailto handlers are opened with
                // their launcher intent, and those without one are left out.
                if (!packageToIntentMap.containsKey(packageName)) {
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        packageToIntentMap.put(packageName,
                                new LabeledIntent(launchIntent, packageName, resInfo.loadLabel(pm), resInfo.icon));
                    }
                }
            }
            // Example: with three apps found, the first becomes the chooser's target and the other
            // two go into EXTRA_INITIAL_INTENTS, so all three are listed.
            List<LabeledIntent> intents = new ArrayList<>(packageToIntentMap.values());

            if (intents.size() > 0) {
                Intent firstIntent = intents.get(0);
                Intent openInChooser = Intent.createChooser(firstIntent,
                        getString(R.string.registration_verify_email_open_mail_app_chooser_title));

                // Removes the target so it is not also listed among the initial intents.
                intents.remove(0);
                if (!intents.isEmpty()) {
                    LabeledIntent[] extraIntents = intents.toArray(new LabeledIntent[intents.size()]);

                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                }
                openMailAppIntent = openInChooser;
            }
        } catch (Exception e) {
            // Any failure while querying leaves openMailAppIntent null, so the button is hidden
            // instead of the exception reaching the caller.
            Log.e(TAG, "Finding fitting apps failed");
        }
    }

    private void handleOpenMailApp() {
        if (openMailAppIntent != null) {
            startActivity(openMailAppIntent);
        }
    }
}
