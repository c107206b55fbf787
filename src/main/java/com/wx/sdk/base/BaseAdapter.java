/*
 * Generic adapter base that serves count, items and ids from a list and leaves the views to
 * subclasses.
 */
package com.wx.sdk.base;

import android.content.Context;

import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected List<T> items;
    protected Context context;

    public BaseAdapter(Context context, List<T> items) {
        // The caller's list is kept, not copied, so its later changes show here.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }
}
