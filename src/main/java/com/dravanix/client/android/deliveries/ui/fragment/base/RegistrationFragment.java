/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.dravanix.client.android.deliveries.ui.fragment.base;

public interface RegistrationFragment {
}
