package com.dravanix.client.android.deliveries.listener;

/**
 * Callback is called when back button on toolbar was clicked
 */

public interface OnBackButtonClickListener {

  /**
   * Callback is called when back button on toolbar was clicked
   */
  void onBackClick();
}
