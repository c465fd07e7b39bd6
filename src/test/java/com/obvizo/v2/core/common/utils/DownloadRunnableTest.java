/*
 * Checks DownloadRunnable.COMPARATOR as the ordering of a priority queue of downloads.
 */
package com.obvizo.v2.core.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.PriorityBlockingQueue;

public class DownloadRunnableTest {
    @Test
    public void queueTakesHeavierFirstAndEqualWeightsInOrder() {
        // As an executor's queue holds its downloads
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(5, DownloadRunnable.COMPARATOR);
        int[] weights = {1, 5, 1, 5, 3};
        for (int i = 0; i < weights.length; i++) {
            queue.add(new DownloadRunnable(weights[i], "url" + i) {
                @Override
                public void run() {
                }
            });
        }
        String order = "";
        while (!queue.isEmpty()) {
            order += ((DownloadRunnable) queue.poll()).getUrl() + " ";
        }
        // The weight-5 items come first as url1 then url3, then weight 3 as url4, then weight 1 as
        // url0 then url2. PriorityBlockingQueue gives no order among equal elements, so the
        // comparator itself must keep insertion order.
        assertEquals("url1 url3 url4 url0 url2 ", order);
    }
}
