package com.dravanix.client.android.deliveries.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical, non-scrolling list: one child row per adapter item, rebuilt whenever the adapter's
 * data changes. Meant for short lists inside a scrolling screen, such as attachments.
 */
public class ScheduleView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(ScheduleView view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }

        @Override
        public void onInvalidated() {
            buildRows();
        }
    };

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View row) {
            int position = indexOfChild(row);
            if (onItemClickListener != null && position >= 0) {
                onItemClickListener.onItemClick(ScheduleView.this, position, adapter.getItemId(position));
            }
        }
    };

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        buildRows();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * @param view a row or any view inside one
     * @return the row's adapter position, or -1 if the view is not in this list
     */
    public int getPositionForView(View view) {
        View child = view;
        ViewParent parent = child.getParent();
        while (parent != this) {
            if (!(parent instanceof View)) {
                return -1;
            }
            child = (View) parent;
            parent = child.getParent();
        }
        return indexOfChild(child);
    }

    /**
     * Old rows are handed back to the adapter as convert views.
     */
    private void buildRows() {
        List<View> oldRows = new ArrayList<View>(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            oldRows.add(getChildAt(i));
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            View convertView = position < oldRows.size() ? oldRows.get(position) : null;
            View row = adapter.getView(position, convertView, this);
            row.setOnClickListener(rowClickListener);
            addView(row);
        }
    }
}
