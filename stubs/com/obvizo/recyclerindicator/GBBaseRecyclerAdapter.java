// Stand-in for the maker's recycler library (com.obvizo.recyclerindicator), which no registry serves.
package com.obvizo.recyclerindicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** An adapter of one row an object, reporting a tap on a row to its listener. */
public abstract class GBBaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View v, GBRecyclerViewIndicator gbRecyclerViewIndicator, int position);
    }

    private final List<GBRecyclerViewIndicator> mItems = new ArrayList<>();
    private OnClickRecyclerAdapterViewListener mListener;

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mListener = listener;
    }

    /** Adds a row for each object, after the rows there are unless clear is set. */
    public void addListData(List<?> list, boolean clear) {
        if (clear) {
            mItems.clear();
        }
        for (Object object : list) {
            mItems.add(new GBRecyclerViewIndicator(object));
        }
        notifyDataSetChanged();
    }

    public int getGBItemsCount() {
        return mItems.size();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected abstract View onCreateItemView(ViewGroup parent);

    protected abstract void onBindItemView(View view, GBRecyclerViewIndicator indicator);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(onCreateItemView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GBRecyclerViewIndicator indicator = mItems.get(position);
        onBindItemView(holder.itemView, indicator);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, indicator, holder.getBindingAdapterPosition());
            }
        });
    }
}
