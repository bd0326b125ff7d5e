/*
 * Runs background work on a shared pool of five threads and posts work to the Android main thread.
 * submit and execute both go through run, which fetches the pool through a synchronized getter
 * that rebuilds it after destory cleared it, and starts a raw thread if building fails.
 */
package com.lanrato.riversdk.router.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步执行任务的线程池，默认线程个数为5个
 *
 */
public class ThreadPoolExecutor {

	public static final int MAX_THREAD_NUM = 5;
	public static final String TAG = "ThreadPoolExecutor";
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ThreadPoolExecutor instance = null;
	private ExecutorService newFixedThreadPool = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	private ThreadPoolExecutor() {
		newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
	}

	public static ThreadPoolExecutor getInstance() {
		if (null == instance) {
			synchronized (ThreadPoolExecutor.class) {
				// The second check stops two threads that passed the first check from both
				// creating an instance.
				if (null == instance) {
					instance = new ThreadPoolExecutor();
				}
			}
		}
		return instance;
	}

	public void submit(Runnable runnable) {
		run(runnable, false);
	}

	public void execute(Runnable runnable) {
		run(runnable, true);
	}

	/**
	 * 选择线程池的执行动作，线程池不可用时直接新建线程执行
	 * @param runnable runnable
	 * @param flag true 用 execute 执行，false 用 submit 执行
	 */
	private void run(Runnable runnable, boolean flag) {
		if (null == runnable) {
			Log.e(TAG, "the runnable is null!");
			return;
		}
		ExecutorService executorService = getExecutorService();
		if (executorService == null) {
			new Thread(runnable).start();
			return;
		}
		// A pool already shut down but not yet cleared drops the task with only a log.
		if (executorService.isTerminated() || executorService.isShutdown()) {
			Log.e(TAG,"the executor is shutDown!");
			return;
		}
		if (flag) {
			// With execute, an exception thrown by the task reaches the worker thread; with
			// submit, it stays inside the discarded Future.
			executorService.execute(runnable);
		} else {
			executorService.submit(runnable);
		}
	}

	/**
	 * Synchronized so that concurrent calls after destory build only one new pool.
	 */
	private synchronized ExecutorService getExecutorService() {
		if (null == newFixedThreadPool) {
			try {
				newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
			} catch (Exception e) {
				Log.e(TAG, "create thread service error:" + e.getMessage());
			}
		}
		return newFixedThreadPool;
	}

	/**
	 * 执行主线程的操作
	 */
	public void executeInMainThread(Runnable runnable){
		if (null == handler){
			handler = new Handler(Looper.getMainLooper());
		}
		// Posts without waiting; the task runs later on the main looper.
		handler.post(runnable);
	}

	public void destory(){
		if (null != newFixedThreadPool){
			newFixedThreadPool.shutdownNow();
		}
		// Clearing the field makes the next run build a fresh pool instead of using the stopped
		// one.
		newFixedThreadPool = null;

	}
}
