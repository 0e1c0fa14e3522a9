/*
 * Empty abstract FragmentActivity base that adds no behaviour of its own.
 */
package com.dravanix.client.android.deliveries.ui.activity.base;

import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity
        extends FragmentActivity
{
}
