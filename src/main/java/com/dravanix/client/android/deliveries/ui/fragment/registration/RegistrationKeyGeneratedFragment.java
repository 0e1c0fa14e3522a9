/*
 * Builds the registration screen's layout, then wires its finish button to this fragment as click
 * listener; onClick hands that one id to the navigator. The layout must be inflated in
 * onCreateView before onViewCreated can find the button.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseRegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;

/**
 * Last registration screen, shown once the key is generated and the user is logged in. Finish
 * leads to the dashboard with the back stack cleared.
 */
public class RegistrationKeyGeneratedFragment extends BaseRegistrationFragment
        implements RegistrationFragment, View.OnClickListener {

    /**
     * Kept public and empty so Android can recreate the fragment from saved state.
     */
    public RegistrationKeyGeneratedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_registration_key_generated, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.registration_key_generated_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fragment is the listener, so other ids are ignored.
        if (v.getId() == R.id.registration_key_generated_finish) {
            getNavigator().clearBackStackAndSetFragment(DashboardFragment.getInstance());
        }
    }
}
