/*
 * Wraps a ResupplyQueue of pending resupply tasks so that every operation is synchronized on the
 * manager and logged. Null tasks are ignored. ResupplyManager fills the queue from saved data or a
 * fresh purchase, then empties it by calling pop until getQueueSize returns zero.
 */
package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.resupply.model.ResupplyQueue;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

/**
 * module: QueueManager
 *
 */

public class QueueManager {

    public static final String TAG = "QueueManager";

    private ResupplyQueue mResupplyQueue;

    public QueueManager() {
        mResupplyQueue = new ResupplyQueue();
    }

    public synchronized void add(ResupplyTask task) {
        LogHelper.i(TAG, "add");
        if (task != null && mResupplyQueue != null) {
            mResupplyQueue.add(task);
        }
    }

    /**
     * pos is passed to ResupplyQueue unchecked; ResupplyManager uses 0 to put a new purchase at
     * the head.
     */
    public synchronized void insert(ResupplyTask task, int pos) {
        LogHelper.i(TAG, "insert pos = " + pos);
        if (task != null && mResupplyQueue != null) {
            mResupplyQueue.insert(task, pos);
        }
    }

    /**
     * task stays null only when the queue field is null; otherwise the result is whatever
     * ResupplyQueue.pop returns.
     */
    public synchronized ResupplyTask pop() {
        LogHelper.i(TAG, "pop");
        ResupplyTask task = null;
        if (mResupplyQueue != null) {
            task = mResupplyQueue.pop();
        }
        return task;
    }

    public synchronized void remove(ResupplyTask task) {
        LogHelper.i(TAG, "remove");
        if (task != null && mResupplyQueue != null) {
            mResupplyQueue.remove(task);
        }
    }

    public synchronized void clear() {
        LogHelper.i(TAG, "clear");
        if (mResupplyQueue != null) {
            mResupplyQueue.clear();
        }
    }

    /**
     * Returns 0 when no queue exists, so callers' drain loops simply do not run.
     */
    public synchronized int getQueueSize() {
        int queueSize = 0;
        if (mResupplyQueue != null) {
            queueSize = mResupplyQueue.size();
        }
        return queueSize;
    }

}
