package com.dravanix.client.android.deliveries.ui.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of a list row in the row's tag, so each id is looked up only once per
 * row view.
 */
public class ViewHolder {

    private ViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
