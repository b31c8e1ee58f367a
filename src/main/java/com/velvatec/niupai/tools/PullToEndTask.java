/*
 * Waits 100 ms on a background thread, then ends the refresh state of the given pull-to-refresh
 * view on the UI thread.
 */
package com.velvatec.niupai.tools;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 稍等片刻后结束下拉刷新控件的刷新状态
 */
public class PullToEndTask extends AsyncTask<Void, Void, Void> {
	private PullToRefreshBase<?> mRefreshedView;

	public PullToEndTask(PullToRefreshBase<?> refreshedView) {
		mRefreshedView = refreshedView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// An interrupt only shortens the wait.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mRefreshedView.onRefreshComplete();
		super.onPostExecute(result);
	}
}
