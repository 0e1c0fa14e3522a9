package com.dravanix.client.android.deliveries.data;

/**
 * Status of the loading check
 * <ul>
 * <li>{@code UNCHECKED}: Not checked yet if content currently loading
 * <li>{@code LOADING}: Content is currently loading
 * <li>{@code LOADED}: Content is loaded
 * </ul>
 */

public enum LoadingCheckStatus {
  /**
   * Declaration order matters for ordinal() and compareTo.
   */
  UNCHECKED, LOADING, LOADED
}
