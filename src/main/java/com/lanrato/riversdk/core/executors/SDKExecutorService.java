/*
 * Runs background work on a shared pool of five threads and posts work to the Android main thread.
 * Callers take the singleton and hand Runnables to execute, submit or executeInMainThread. destory
 * shuts the pool down, and the next background call builds a new one.
 */
package com.lanrato.riversdk.core.executors;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKExecutorService {

    public static final String TAG = "SDKExecutorService";
    private static volatile SDKExecutorService instance;
    public static final int MAX_THREAD_NUM = 5;// 同时能用的线程数
    private ExecutorService newFixedThreadPool = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    private SDKExecutorService() {
        newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public static SDKExecutorService getInstance() {
        if (instance == null) {
            synchronized (SDKExecutorService.class) {
                if (instance == null) {
                    instance = new SDKExecutorService();
                }
            }
        }
        return instance;
    }

    public void submit(Runnable runnable){
        run(runnable, false);
    }

    public void execute(Runnable runnable){
       run(runnable, true);
    }

    /**
     * Null runnables are logged and dropped. If no pool can be created, the task still runs on a
     * new standalone thread. A pool that reports shut down or terminated drops the task with only
     * a log line.
     */
    private void run(Runnable runnable, boolean isExecute){
        if (runnable == null) {
            LogHelper.e(TAG, "the runnable is null!");
            return;
        }

        ExecutorService executorService = getExecutorService();
        if (executorService == null) {
            new Thread(runnable).start();
        } else {
            if (executorService.isTerminated() || executorService.isShutdown()) {
                LogHelper.e(TAG, "the executor is shutDown!");
            } else {
                if (isExecute) {
                    executorService.execute(runnable);
                } else {
                    // Through submit, an exception thrown by the runnable is captured in the
                    // discarded Future instead of reaching the thread's uncaught-exception
                    // handler, unlike execute.
                    executorService.submit(runnable);
                }
            }
        }
    }

    private ExecutorService getExecutorService() {
        if (newFixedThreadPool == null) {
            try {
                newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            } catch (Exception e) {
                LogHelper.e(TAG, "create thread service error:" + e.getMessage());
            }
        }
        return newFixedThreadPool;
    }

    public void executeInMainThread(Runnable runnable){
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    public void destory() {
        if (newFixedThreadPool != null) {
            newFixedThreadPool.shutdownNow();
        }
        // Clearing the field makes getExecutorService recreate the pool lazily on the next run.
        newFixedThreadPool = null;
    }
}
