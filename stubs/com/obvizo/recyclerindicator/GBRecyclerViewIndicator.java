// Stand-in for the maker's recycler library (com.obvizo.recyclerindicator), which no registry serves.
package com.obvizo.recyclerindicator;

/** A row of a GBBaseRecyclerAdapter and the object that it shows. */
public class GBRecyclerViewIndicator {
    private final Object mObjectData;

    public GBRecyclerViewIndicator(Object objectData) {
        mObjectData = objectData;
    }

    public Object getObjectData() {
        return mObjectData;
    }
}
