// Small replacement of Pluto (com.opensooq.pluto) written for this project: Pluto is served by no registry here.
package com.opensooq.pluto.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Supplies the slider's pages, one per item, and reports page taps to its click listener. */
public abstract class PlutoAdapter<T, VH extends PlutoViewHolder<T>> {

    /** Called with the item and position of a tapped page. */
    public interface OnItemClickListener<T> {
        void onItemClicked(T item, int position);
    }

    private final List<T> items;
    private OnItemClickListener<T> onItemClickListener;

    public PlutoAdapter(List<T> items) {
        this.items = items;
    }

    public abstract VH getViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** Builds the clickable page for position (not yet added to parent); used by PlutoView. */
    public View createPage(ViewGroup parent, final int position) {
        VH holder = getViewHolder(parent, 0);
        final T item = items.get(position);
        holder.set(item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onItemClicked(item, position);
            }
        });
        return holder.itemView;
    }
}
