/*
 * Adds row click and long-click handling to a RecyclerView without changing its adapter. addTo
 * reuses the instance already stored in the tag, so repeated calls share one set of listeners.
 * Each child view gets the shared listeners as it attaches to the window. The listeners work out
 * the row's adapter position at the moment of the click.
 */
package com.lantatix.login.hadia;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row click and long-click listeners for a RecyclerView, kept as a tag on the RecyclerView.
 */
public class ItemClickSupport {
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = v -> {
        if (onItemClickListener != null) {
            // The position is read from the view holder when the click happens, so it reflects
            // rows inserted or removed after binding.
            onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildViewHolder(v).getAdapterPosition(), v);
        }
    };

    /**
     * Returns false when no long-click listener is set, which leaves the long press unconsumed.
     */
    private final View.OnLongClickListener onLongClickListener = v ->
            onItemLongClickListener != null
                    && onItemLongClickListener.onItemLongClicked(recyclerView, recyclerView.getChildViewHolder(v).getAdapterPosition(), v);

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        // Listeners are handed out only as children attach, so a listener should be registered
        // before rows appear for those rows to get it.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (onItemClickListener != null) view.setOnClickListener(onClickListener);
                if (onItemLongClickListener != null) view.setOnLongClickListener(onLongClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        // The tag keyed by item_click_support holds the instance made for this RecyclerView, if
        // one was made.
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
