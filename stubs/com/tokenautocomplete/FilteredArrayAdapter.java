// Stand-in for TokenAutoComplete's FilteredArrayAdapter (com.splitwise:tokenautocomplete), written
// for this project from its callers: an ArrayAdapter whose suggestions are filtered by keepObject.
package com.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> allObjects;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<T>(objects));
        this.allObjects = Collections.unmodifiableList(new ArrayList<T>(objects));
    }

    /**
     * @return true to keep the object among the suggestions for the typed text
     */
    protected abstract boolean keepObject(T obj, String mask);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> kept = new ArrayList<T>();
                for (T object : allObjects) {
                    if (constraint == null || constraint.length() == 0 || keepObject(object, constraint.toString())) {
                        kept.add(object);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
