/*
 * Shows the registration step where the user ticks agreement boxes before going on to password
 * entry. The user given to getInstance is stored in the arguments, read back in onCreate and
 * passed unchanged to RegistrationEnterPasswordFragment when Next is pressed. The config profile
 * decides whether the terms-of-service box is shown and required. While it is null, updateUi and
 * onCheckedChanged call loadConfigProfile(false), and onConfigLoaded later stores it and runs
 * updateUi and checkIfAllAreAccepted again. Next counts as enabled only while this fragment is
 * attached as its click listener, and its text colour is switched to match.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.annotation.NeedConfigProfile;
import com.dravanix.client.android.deliveries.ui.activity.MainActivity;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.utils.ValueParser;
import com.dravanix.client.android.deliveries.ui.view.CustomCheckBox;
import com.dravanix.client.android.deliveries.utils.LinkTextUtil;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.model.rest.DRAVANIXUser;

@NeedConfigProfile
public class RegistrationAcceptLicenseFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RegistrationFragment {

    private static final String EXTRA_USER = "EXTRA_USER";
    private CustomCheckBox mEula;
    private LinearLayout mEulaLayout;
    private TextView mEulaText;
    private TextView mText;
    private TextView mTitle;
    private CustomCheckBox mPrivacy;
    private TextView mPrivacyText;
    private TextView mNextButton;
    /**
     * Stays null until onConfigLoaded delivers a profile. While it is null, checkIfAllAreAccepted
     * keeps Next disabled whatever the boxes show.
     */
    private DRAVANIXConfigProfile configProfile;
    private DRAVANIXUser user;

    private ClientEventScope eventScopeConfig = new ClientEventScope();

    /**
     * Puts the user into the fragment arguments, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static RegistrationAcceptLicenseFragment getInstance(DRAVANIXUser user) {
        RegistrationAcceptLicenseFragment fragment = new RegistrationAcceptLicenseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through getInstance; without arguments,
        // getArguments() returns null and this line throws.
        user = (DRAVANIXUser) getArguments().getSerializable(EXTRA_USER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_accept_license, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNextButton = (TextView) view.findViewById(R.id.registration_accept_license_next);

        mEula = (CustomCheckBox) view.findViewById(R.id.registration_check_agb);
        mEulaText = (TextView) view.findViewById(R.id.registration_check_agb_text);
        mPrivacy = (CustomCheckBox) view.findViewById(R.id.registration_check_privacy);
        mPrivacyText = (TextView) view.findViewById(R.id.registration_check_privacy_text);
        mEulaLayout = (LinearLayout) view.findViewById(R.id.registration_accept_license_eula);
        mText = (TextView) view.findViewById(R.id.registration_accept_license_text);
        mTitle = (TextView) view.findViewById(R.id.registration_accept_license_title);



        mEula.setOnCheckedChangeListener(this);
        mPrivacy.setOnCheckedChangeListener(this);
        mNextButton.setOnClickListener(this);

        // The click listener set just above is provisional. On first display the config is still
        // null, so this call removes it again and greys out Next.
        checkIfAllAreAccepted();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The EULA agreement text receives two click handlers. The first opens the EULA URL and
        // the second opens the service description URL, each in a RegistrationWebViewFragment
        // placed in the navigator's container. The links are rebuilt on every resume.
        LinkTextUtil.setLinkToTextView(getActivity(), mEulaText, getString(R.string.registration_accept_eula_agreement), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = RegistrationAcceptLicenseFragment.this.getString(R.string.settings_eula_url);
                RegistrationWebViewFragment fragment = RegistrationWebViewFragment.getWebViewInstance(getActivity(), url);
                getNavigator().setFragmentInContainer(fragment);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = RegistrationAcceptLicenseFragment.this.getString(R.string.settings_service_description_url);
                RegistrationWebViewFragment fragment = RegistrationWebViewFragment.getWebViewInstance(getActivity(), url);
                getNavigator().setFragmentInContainer(fragment);
            }
        });
        // The privacy agreement text gets a single handler, which opens the privacy policy URL in
        // the same kind of web view fragment.
        LinkTextUtil.setLinkToTextView(getActivity(), mPrivacyText, getString(R.string.registration_accept_privacy_agreement), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = RegistrationAcceptLicenseFragment.this.getString(R.string.settings_privacy_policy_url);
                RegistrationWebViewFragment fragment = RegistrationWebViewFragment.getWebViewInstance(getActivity(), url);
                getNavigator().setFragmentInContainer(fragment);
            }
        });
        // Runs after the links are set. If no profile is loaded yet, this only starts a load, and
        // the result returns through onConfigLoaded.
        updateUi();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackClicked() {
        return true;
    }

    @Override
    public void onConfigLoaded(DRAVANIXConfigProfile loadedConfig) {
        super.onConfigLoaded(loadedConfig);
        configProfile = loadedConfig;
        updateUi();
        checkIfAllAreAccepted();
    }

    /**
     * Chooses between two screen variants. When the profile's terms-acceptance flag reads true,
     * the EULA row is visible and the license title and description are shown. Otherwise the row
     * is gone and the privacy-only texts are used. A null profile leaves the views as inflated.
     */
    private void updateUi() {
        if (configProfile == null) {
            loadConfigProfile(false);
        } else if (ValueParser.getBooleanValue(configProfile.isTermsOfServiceAcceptanceRequired())) {
            mEulaLayout.setVisibility(View.VISIBLE);
            mText.setText(R.string.registration_accept_license_description);
            mTitle.setText(R.string.registration_accept_license_title);
        } else {
            mEulaLayout.setVisibility(View.GONE);
            mText.setText(R.string.registration_accept_license_description_privacy);
            mTitle.setText(R.string.registration_accept_license_title_privacy);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_accept_license_next:
                onNextClicked();
                break;
            default:
                // Only the Next button is wired to this listener; a click on any other view id
                // throws.
                throw new IllegalArgumentException(getClass().getSimpleName() + " can't handle click on view " + v
                        .toString());
        }
    }

    /**
     * Reached only while Next is enabled. The cast requires the hosting activity to be a
     * MainActivity, which replaces the container content with the password step.
     */
    private void onNextClicked() {

        BaseFragment passwordFragment = RegistrationEnterPasswordFragment.getInstance(user);
        MainActivity activity = (MainActivity) getActivity();
        activity.setFragmentInContainer(passwordFragment);

    }



    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A toggle before the config is known only requests it; onConfigLoaded then counts the
        // boxes already ticked.
        if (configProfile == null) {
            loadConfigProfile(false);
            return;
        }
        checkIfAllAreAccepted();
    }

    /**
     * The privacy box is always mandatory, and the EULA box is mandatory only when the profile
     * requires terms acceptance. Example: privacy ticked and terms not required enables Next even
     * with the EULA unticked. Privacy ticked, terms required and EULA unticked disables it. Any
     * state with a null profile disables it.
     */
    private void checkIfAllAreAccepted() {
        if (mPrivacy.isChecked()
                && (configProfile != null)
                && (!ValueParser.getBooleanValue(configProfile.isTermsOfServiceAcceptanceRequired()) || mEula
                .isChecked())) {
            mNextButton.setOnClickListener(this);
            mNextButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            mNextButton.setOnClickListener(null);
            mNextButton.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
        }
    }
}
