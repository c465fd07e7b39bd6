/*
 * Base for download tasks that carry a URL and a weight. Each instance is stamped at construction
 * with a process-wide sequence number, so COMPARATOR can order queued tasks by weight and then by
 * creation order.
 */
package com.obvizo.v2.core.common.utils;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

public abstract class DownloadRunnable implements Runnable {

    /**
     * Shared across all instances; getAndIncrement gives each new task a distinct, increasing
     * index, so the tie-break also works across threads.
     */
    public final static AtomicLong sequence = new AtomicLong(0);

    private int mWeight;
    protected String mUrl;
    private final long insertionIndex;

    public DownloadRunnable(int weight, String url) {
        mWeight = weight;
        mUrl = url;
        insertionIndex = sequence.getAndIncrement();
    }

    public int getWeight() {
        return mWeight;
    }

    public String getUrl() {
        return mUrl;
    }
    
    public long getInsertionIndex() {
        return insertionIndex;
    }

    // Higher weight first; on equal weight, earlier insertion first
    public static Comparator<Runnable> COMPARATOR = new Comparator<Runnable>() {

        @Override
        public int compare(Runnable r1, Runnable r2) {
            if(r1 instanceof DownloadRunnable && r2 instanceof DownloadRunnable) {
                DownloadRunnable downloadRunnable1 = (DownloadRunnable) r1;
                DownloadRunnable downloadRunnable2 = (DownloadRunnable) r2;
                // Subtracting r1's weight from r2's gives a negative result when r1 weighs more,
                // so r1 sorts first: weights 5 and 2 give 2 - 5 = -3.
                int weightResult = downloadRunnable2.getWeight() - downloadRunnable1.getWeight();
                if(weightResult == 0) {
                    return Long.compare(downloadRunnable1.getInsertionIndex(), downloadRunnable2.getInsertionIndex());
                } else {
                    return weightResult;
                }
            }
            // If either runnable is not a DownloadRunnable, the two are treated as equal and
            // neither is placed ahead.
            return 0;
        }
    };
}
