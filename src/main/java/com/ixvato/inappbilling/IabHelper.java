package com.ixvato.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service: binds to it (startSetup), lists the owned items
 * (queryInventoryAsync) and runs a purchase (launchPurchaseFlow, then handleActivityResult with
 * what the store's purchase screen returned). Results reach the caller through the listeners.
 */
public class IabHelper
{
	public static final int					BILLING_RESPONSE_RESULT_OK					= 0;
	public static final int					BILLING_RESPONSE_RESULT_USER_CANCELED		= 1;
	public static final int					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE	= 3;
	public static final int					BILLING_RESPONSE_RESULT_ERROR				= 6;

	// The helper's own response codes
	public static final int					IABHELPER_REMOTE_EXCEPTION					= -1001;
	public static final int					IABHELPER_BAD_RESPONSE						= -1002;
	public static final int					IABHELPER_SEND_INTENT_FAILED				= -1004;

	private static final int				API_VERSION									= 3;
	private static final String				ITEM_TYPE_INAPP								= "inapp";
	private static final String				TAG											= "IabHelper";

	private final Context					mContext;
	private final Handler					mHandler									= new Handler(Looper.getMainLooper());

	private boolean							mDebugLog									= false;
	private boolean							mSetupDone									= false;
	private boolean							mDisposed									= false;

	private InAppBillingService				mService;
	private ServiceConnection				mServiceConn;

	private int								mRequestCode;
	private OnIabPurchaseFinishedListener	mPurchaseListener;

	/**
	 * @param base64PublicKey the app's public key from the store console. The purchase data is not
	 *        checked against a signature here; it is taken as the bound store service gives it.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Binds to the store's billing service; the listener hears whether in-app billing is usable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");

		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
				mSetupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				if (mDisposed)
					return;

				IabResult result;
				if (service == null)
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
				else
				{
					mService = new InAppBillingService(service);
					try
					{
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
						result = new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing not supported.");
					}
					catch (RemoteException e)
					{
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent(InAppBillingService.ACTION_BIND);
		serviceIntent.setPackage(InAppBillingService.STORE_PACKAGE);
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		mSetupDone = false;
		mDisposed = true;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation)
	{
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Asks the service for the owned items on a worker thread; the listener runs on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		checkSetupDone("queryInventory");
		final InAppBillingService service = mService;
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inventory = new Inventory();
				IabResult result;
				try
				{
					result = queryPurchases(service, inventory);
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}

				final IabResult finalResult = result;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (!mDisposed)
							listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, TAG).start();
	}

	private IabResult queryPurchases(InAppBillingService service, Inventory inventory) throws RemoteException, JSONException
	{
		String continueToken = null;
		do
		{
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");

			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(InAppBillingService.RESPONSE_INAPP_PURCHASE_DATA_LIST);
			if (purchaseDataList == null)
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");

			for (String purchaseData : purchaseDataList)
			{
				Purchase purchase = new Purchase(purchaseData);
				if (purchase.isPurchased())
					inventory.addPurchase(purchase);
			}
			continueToken = ownedItems.getString(InAppBillingService.INAPP_CONTINUATION_TOKEN);
		}
		while (continueToken != null && continueToken.length() > 0);

		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Opens the store's purchase screen for the sku. Its answer comes back to the activity's
	 * onActivityResult, which must hand it to handleActivityResult.
	 * 
	 * @throws IllegalStateException when the helper is not set up (no billing service or account).
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkSetupDone("launchPurchaseFlow");
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable(InAppBillingService.RESPONSE_BUY_INTENT);
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Reads the purchase screen's answer and reports it to the purchase listener.
	 * 
	 * @return false when the result does not belong to a running purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra(InAppBillingService.RESPONSE_INAPP_PURCHASE_DATA);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				try
				{
					purchase = (purchaseData != null) ? new Purchase(purchaseData) : null;
				}
				catch (JSONException e)
				{
					logDebug("Bad purchase data: " + purchaseData);
				}
				if (purchase == null)
					response = IABHELPER_BAD_RESPONSE;
				else if (!purchase.isPurchased())
				{
					purchase = null;
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
			}
		}

		IabResult result = new IabResult(response, purchase != null ? "Success." : "Purchase not completed.");
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * A missing RESPONSE_CODE means success, as the service leaves it out then.
	 */
	private int getResponseCode(Bundle b)
	{
		if (b == null)
			return IABHELPER_BAD_RESPONSE;
		Object o = b.get(InAppBillingService.RESPONSE_CODE);
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		return ((Number) o).intValue();
	}

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
