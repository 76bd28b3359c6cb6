/*
 * Shows a progress panel while a background task scans app caches, then passes the resulting app
 * list to the host controller and moves on to the main screen. onCreateView builds the views and
 * starts ScanTask; the task reports progress on the main thread to ScanAnimation, which fills the
 * bar. Progress 100 calls next(), which hides the panel and, a second later, asks the controller
 * to show the main screen with the slow/optimal value computed during the scan. onDestroy cancels
 * the task so that no progress or controller calls follow.
 */
package com.free.Scleaner2018.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.ProgressPublisher;
import com.free.Scleaner2018.classes.Utils;
import com.free.Scleaner2018.interfaces.AppController;

import java.util.List;

public class ScanningFragment extends BaseFragment {

	public static ScanningFragment newInstance() {
		return new ScanningFragment();
	}
	
	private View mProgressPanel;
	private ProgressBar mProgressBar;
	private ScanAnimation mScanAnimation;
	private ScanTask mScanTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_scanning, container, false);
		
		mProgressPanel = rootView.findViewById(R.id.pnProgress);
		mProgressBar = rootView.findViewById(R.id.pbProgress);
		// Must be created before startScan, because the task's progress and completion callbacks
		// call into it.
		mScanAnimation = new ScanAnimation(mProgressBar);
		
		startScan();
		return rootView;
	}

	@Override
	protected boolean isNeedToolbar() {
		return false;
	}
	
	@Override
	protected float getToolbarTargetElevation() {
		return 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mScanTask != null) {
			mScanTask.cancel(true);
		}
	}
	
	private void startScan() {
		// Cancels any earlier task first, so only one scan feeds the progress bar.
		if(mScanTask != null) {
			mScanTask.cancel(true);
		}
		
		Utils.showAnimated(mProgressPanel, 2000, 500);

        mScanTask = new ScanTask();
        mScanTask.execute();
    }

	private void next(final int slowOptimalValue) {
		Utils.hideAnimated(mProgressPanel, 500);
		// The controller is fetched only when the runnable runs one second later, and it may be
		// null by then, so it is checked again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppController appController = getAppController();
				if(appController != null) {
					appController.showMainScreen(slowOptimalValue);
				}
			}
		}, 1000);
	}

	private class ScanTask extends AsyncTask<Void, Integer, List<AppInfo>> {
		/**
		 * Stays 100 if the scan stops early; for example, with a null context the task returns
		 * null, and onPostExecute still passes the null list and 100 along.
		 */
		private int mSlowOptimalValue = 100;

		@Override                                       // 后台处理方法, 在后台线程池中调用。
		protected List<AppInfo> doInBackground(Void... voids) {

			Context context = getContext();
			if(isCancelled() || context == null) {
				return null;
			}

			ProgressPublisher progressPublisher = new ProgressPublisher() {
				@Override
				public void publish(int value) {
					publishProgress(value);
				}
			};
			// The publisher forwards each value to publishProgress, so the scan's own progress
			// reaches onProgressUpdate on the main thread.
			List<AppInfo> result = Utils.calculateAppsCache(getContext(), progressPublisher);

			if(isCancelled()) {
				return null;
			}

			// Stops at 99, because only onPostExecute sends 100, which ends the animation and
			// switches screens.
			publishProgress(99);

			mSlowOptimalValue = Utils.calculateSlowOptimalValue(getContext(), result);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {                // 接收进度
			if(!isCancelled()) {
				mScanAnimation.progress(values[0]);
			}
		}

		@Override                                               // 返回结果onPostExecute()。此方法在主线程中，
		protected void onPostExecute(List<AppInfo> apps) {
			if(!isCancelled()) {
				// Set before progress(100), because progress(100) calls end(), which reads this
				// value.
				mScanAnimation.setSlowOptimalValue(mSlowOptimalValue);
				mScanAnimation.progress(100);
				AppController appController = getAppController();
				if(appController != null) {
					appController.setAppList(apps);
				}
			}
		}
	}
	
	private class ScanAnimation {
		private ProgressBar mProgressBar;
		private int mSlowOptimalValue;
		
		public ScanAnimation(ProgressBar progressBar) {
			mProgressBar = progressBar;
		}
		
		public void progress(int progress) {
			mProgressBar.setProgress(progress);
			
			// Only exactly 100 ends the scan; other values just move the bar.
			if(progress == 100) {
				end();
			}
		}
		
		public void end() {
			next(mSlowOptimalValue);
		}
		
		public void setSlowOptimalValue(int slowOptimalValue) {
			mSlowOptimalValue = slowOptimalValue;
		}
	}
	
}
