// Small replacement of Pluto (com.opensooq.pluto) written for this project: Pluto is served by no registry here.
package com.opensooq.pluto.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One slider page. The constructor inflates the item layout, so subclass field initialisers can
 * already look up views with {@link #getView(int)}.
 */
public abstract class PlutoViewHolder<T> {
    public final View itemView;

    public PlutoViewHolder(ViewGroup parent, int itemLayoutId) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }

    /** Shows item, which is at position in the adapter's list, on this page. */
    public abstract void set(T item, int position);
}
