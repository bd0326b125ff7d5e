/*
 * Holds pending ResupplyTask objects in a list guarded by the object's lock, so callers on several
 * threads can share one queue; pop takes from the front, which gives first-in-first-out order
 * unless insert places a task elsewhere.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.util.ArrayList;
import java.util.List;

public class ResupplyQueue {
    public static final String TAG = "ResupplyQueue";
    private List<ResupplyTask> mResupplyQueue = new ArrayList();

    public ResupplyQueue() {
        clear();
    }

    public synchronized void add(ResupplyTask task) {
        if (task != null && mResupplyQueue != null) {
            mResupplyQueue.add(task);
        }
    }

    /**
     * When the list is empty the index is ignored and the task is appended, so insert(task, 5) on
     * an empty queue gives a one-element queue.
     */
    public synchronized void insert(ResupplyTask task, int i) {
        if (task != null && mResupplyQueue != null) {
            if (mResupplyQueue.size() > 0) {
                mResupplyQueue.add(i, task);
            } else {
                mResupplyQueue.add(task);
            }
        }
    }

    /**
     * Returns the argument whether or not it was present, so the result does not show if anything
     * was removed.
     */
    public synchronized ResupplyTask remove(ResupplyTask task) {
        if (task != null && mResupplyQueue != null && mResupplyQueue.contains(task)) {
            mResupplyQueue.remove(task);
        }
        return task;
    }

    /**
     * Gives null on an empty queue instead of throwing.
     */
    public synchronized ResupplyTask pop() {
        if (mResupplyQueue != null && mResupplyQueue.size() > 0) {
            return this.mResupplyQueue.remove(0);
        }
        return null;
    }

    public synchronized void clear() {
        if (mResupplyQueue != null) {
            mResupplyQueue.clear();
        }
    }

    public synchronized int size() {
        int size;
        if (mResupplyQueue != null) {
            size = mResupplyQueue.size();
        } else {
            size = 0;
        }
        return size;
    }
}
