// Stand-in for the maker's recycler library (com.obvizo.recyclerindicator), which no registry serves.
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list of a GBBaseRecyclerAdapter's rows. */
public class GBRecyclerView extends RecyclerView {
    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setGBAdapter(GBBaseRecyclerAdapter adapter) {
        setAdapter(adapter);
    }
}
