/*
 * Reads the installed version name and the latest version listed on the app's store page in a
 * background task, saves both through AppEnvironment and then notifies the listener. All state is
 * static, so only one check runs at a time: a new checkVersion call cancels the running task. An
 * optional progress dialog is shown before the fetch and dismissed when the task completes or is
 * cancelled.
 */
package com.ixvato.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.ixvato.app.AppEnvironment;
import com.ixvato.drawingtool.view.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class VersionManager
{
	public interface OnVersionCheckListener
	{
		public void onCheckFinished();
	}

	private static Context					mContext		= null;
	private static boolean					mShowProgress	= false;

	private static String					mCurrentVersion;
	private static String					mLatestVersion;
	private static OnVersionCheckListener	mListener;

	private static ProgressDialog			mProgressDialog	= null;
	private static CheckVersionAsyncTask	mChecker		= null;

	/**
	 * A system property can override the base store address; the package name is appended to it.
	 */
	private static final String	STORE_URL	= System.getProperty("documentmate.store", "https://play.google.com/store/apps/details?id=");

	public static void checkVersion(Context context, OnVersionCheckListener listener, boolean showProgress)
	{
		mContext = context;
		mListener = listener;
		mShowProgress = showProgress;

		// Cancelling the earlier task keeps two tasks from writing the shared statics, and a
		// cancelled task does not reach onPostExecute.
		if (mChecker != null)
		{
			mChecker.cancel(true);
			mChecker = null;
		}

		mChecker = new CheckVersionAsyncTask();
		mChecker.execute();
	}

	public static void cancelCheck()
	{
		if (mChecker != null)
		{
			mChecker.cancel(true);
			mChecker = null;
		}
	}

	public static class CheckVersionAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (mContext != null && mShowProgress)
			{
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(mContext.getText(R.string.jlib_dt_check_update));
				mProgressDialog.show();
			}

			// Cleared so that a failed fetch leaves null, and onPostExecute then skips storing
			// stale values.
			mLatestVersion = null;
			mCurrentVersion = null;

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				mCurrentVersion = pInfo.versionName;

				String url = STORE_URL + pInfo.packageName;
				Document doc = Jsoup.connect(url).get();

				Elements versionElements = doc.getElementsByAttributeValue("itemprop", "softwareVersion");
				// Takes the first element with itemprop softwareVersion; if none exists, get(0)
				// throws, the exception is caught and mLatestVersion stays null.
				mLatestVersion = versionElements.get(0).text();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Only non-null values are stored, so values saved earlier remain when a check fails.
			if (mLatestVersion != null)
				AppEnvironment.setLatestVersion(mContext, mLatestVersion);

			if (mCurrentVersion != null)
				AppEnvironment.setCurrentVersion(mContext, mCurrentVersion);

			// Cleared before the callback so the listener can start a new check.
			mChecker = null;
			mListener.onCheckFinished();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			super.onCancelled();
		}
	}

}
