package com.dravanix.client.android.deliveries.listener;

/**
 * onSettingsClick() and onBackClick() will be called when the settings or back button was clicked
 */

public interface OnSettingsButtonClickListener extends OnBackButtonClickListener {

  /**
   * Callback is called when the settings button was clicked
   */
  void onSettingsClick();
}
