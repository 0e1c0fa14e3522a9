package com.dravanix.client.android.deliveries.ui.activity;

import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;

/**
 * Navigation contract for the fragment back stack plus app-level actions such as login, logout,
 * finishing and backgrounding.
 */
public interface INavigator {

  /**
   * Set the last fragment which was added to FragmentStack
   */
  void setFragmentInContainer(BaseFragment fragment);

  void hideAuthorizationView();

  /**
   * Cleaning FragmentStack and set the given fragment inside
   */
  void clearBackStackAndSetFragment(BaseFragment fragment);

  int getBackStackSize();

  /**
   * Define the 'Back' button behavior.
   */
  void pressBack();

  void finishApplication();

  void moveApplicationToBackground();

  void onLogout();

  void onLogin();

  boolean isStartedViaDeepLink();
}
