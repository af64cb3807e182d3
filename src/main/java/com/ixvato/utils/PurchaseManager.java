/*
 * Gates a paid feature behind an in-app purchase, with a server-tracked free trial as the
 * fallback. createInstance builds the IabHelper and starts an asynchronous inventory query that
 * sets mHasDocumentWriter, so processPurchase called before that query ends sees the feature as
 * not owned. processPurchase reports DISABLE, ENABLE_FREE or ENABLE_PURCHASE to the listener,
 * either at once or after a dialog click. The purchase flow ends only when the host activity
 * passes its activity result to handleActivityResult.
 */
package com.ixvato.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixvato.app.dialog.BaseDialog;
import com.ixvato.drawingtool.view.R;
import com.ixvato.inappbilling.IabHelper;
import com.ixvato.inappbilling.IabResult;
import com.ixvato.inappbilling.Inventory;
import com.ixvato.inappbilling.Purchase;

public class PurchaseManager
{
	public static final String		PURCHASE_PREF_NAME		= "purchase_pref";

	protected static final String	KEY_DEVICE_ID			= "key_device_id";
	public static final int			REQ_PURCHASE			= 20;

	public static final int			DISABLE					= 0;
	public static final int			ENABLE_FREE				= 1;
	public static final int			ENABLE_PURCHASE			= 2;

	/**
	 * Free uses allowed before the purchase prompt; it is public and not final, so it can be
	 * changed at runtime.
	 */
	public static int				FREE_TRIAL_COUNT		= 10;

	private final String			RSA_KEY					= "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private final String			SKU_DOCUMENT_WRITER		= "documentmate_document_writer";

	/**
	 * Set to true only by a verified inventory query or by a verified purchase; it stays false
	 * until the asynchronous query finishes.
	 */
	private boolean					mHasDocumentWriter		= false;

	/**
	 * Sent as the developer payload with each purchase and compared in verifyDeveloperPayload, so
	 * a purchase carrying any other payload does not count as owned.
	 */
	private String					mPayLoad				= "DocumentMate_Document_Writer";

	private IabHelper				mHelper;
	private onPurchaseListener		mListener;

	private Context					mContext;

	/**
	 * Returns null when no id has been stored yet, which processPurchase treats as a device that
	 * still needs registering.
	 */
	public static String getDeviceId(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PURCHASE_PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getString(KEY_DEVICE_ID, null);
	}

	public static void setDeviceId(Context context, String id)
	{
		SharedPreferences pref = context.getSharedPreferences(PURCHASE_PREF_NAME, Activity.MODE_PRIVATE);
		// commit writes synchronously, so the id is stored by the time this returns.
		pref.edit().putString(KEY_DEVICE_ID, id).commit();
	}

	public PurchaseManager(Context context)
	{
		mContext = context;
	}

	public void createInstance(onPurchaseListener listener)
	{
		createInstance(mContext, listener);
	}

	/**
	 * A null context or listener returns without creating the helper, and later calls that use
	 * mHelper need it to exist.
	 */
	public void createInstance(Context context, onPurchaseListener listener)
	{
		if (context == null || listener == null)
			return;

		mListener = listener;
		mHelper = new IabHelper(context, RSA_KEY);
		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// On setup failure no query runs, so the flag stays false and processPurchase
				// takes the trial or purchase path.
				if (result.isSuccess())
				{
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	public void destoryInstance()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}

	private void purchase(String sku)
	{
		// The flow is started from mContext, so it must be an Activity; the result returns through
		// handleActivityResult under REQ_PURCHASE.
		mHelper.launchPurchaseFlow((Activity) mContext, sku, REQ_PURCHASE, mPurchaseFinishedListener, mPayLoad);
	}

	IabHelper.QueryInventoryFinishedListener	mGotInventoryListener	= new IabHelper.QueryInventoryFinishedListener()
																		{
																			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
																			{
																				if (result.isSuccess())
																				{
																					Purchase documentWriterPurchase = inventory.getPurchase(SKU_DOCUMENT_WRITER);
																					// Ownership needs both a purchase record and a
																					// matching payload; a failed query leaves the
																					// previous value unchanged.
																					mHasDocumentWriter = (documentWriterPurchase != null && verifyDeveloperPayload(documentWriterPurchase));
																				}
																			}
																		};

	IabHelper.OnIabPurchaseFinishedListener		mPurchaseFinishedListener	= new IabHelper.OnIabPurchaseFinishedListener()
																			{
																				public void onIabPurchaseFinished(IabResult result, Purchase purchase)
																				{
																					if (result.isFailure())
																					{
																						// 7: item already owned
																						if (result.getResponse() == 7)
																						{
																							// The re-query only refreshes the flag; the listener
																							// is not called on this path.
																							if (mHelper != null)
																								mHelper.queryInventoryAsync(mGotInventoryListener);
																						}
																					}
																					else
																					{
																						if (verifyDeveloperPayload(purchase))
																						{
																							// The listener is notified only for a verified
																							// purchase of this SKU; a payload mismatch produces
																							// no callback.
																							if (purchase.getSku().equals(SKU_DOCUMENT_WRITER))
																							{
																								mHasDocumentWriter = true;
																								mListener.onFinishedPurchase(PurchaseManager.ENABLE_PURCHASE);
																							}
																						}
																					}

																				}
																			};

	public void processPurchase()
	{
		if (!mHasDocumentWriter)
		{
			String deviceId = getDeviceId(mContext);
			// On first use an id is generated and registered, and it is saved only if registration
			// succeeds, so a failed attempt is retried on the next call.
			if (deviceId == null)
			{
				deviceId = Utils.generateDeviceId(mContext);
				if (NetworkManager.registerDevice(mContext, deviceId))
					setDeviceId(mContext, deviceId);
				else
				{
					Toast.makeText(mContext, R.string.jlib_dt_network_is_not_available, Toast.LENGTH_SHORT).show();
					mListener.onFinishedPurchase(DISABLE);
					return;
				}
			}

			int currentCount = NetworkManager.getSaveCount(mContext, deviceId);
			// A negative count from the server is treated as a network failure and disables the
			// feature.
			if (currentCount < 0)
			{
				Toast.makeText(mContext, R.string.jlib_dt_network_is_not_available, Toast.LENGTH_SHORT).show();
				mListener.onFinishedPurchase(DISABLE);
				return;
			}
			// With FREE_TRIAL_COUNT at 10 and a server count of 7, the dialog reports 3 remaining
			// uses.
			if (currentCount < FREE_TRIAL_COUNT)
			{
				String message = mContext.getString(R.string.jlib_dt_check_save_count, (FREE_TRIAL_COUNT - currentCount));
				
				BaseDialog dlg = new BaseDialog(mContext, message, 
						mContext.getString(android.R.string.cancel), 
						mContext.getString(R.string.jlib_dt_go_on));
				
				BaseDialog.OnDialogClickListener listener = new BaseDialog.OnDialogClickListener()
				{
					
					@Override
					public boolean onClickRightButton(Dialog dlg, int requestCode)
					{
						mListener.onFinishedPurchase(ENABLE_FREE);
						return true;
					}
					
					@Override
					public boolean onClickLeftButton(Dialog dlg, int requestCode)
					{
						mListener.onFinishedPurchase(DISABLE);
						return true;
					}
				};
				
				dlg.setOnDialogClickListener(listener);
				
				dlg.show();
			}
			else
			{
				String message = mContext.getString(R.string.jlib_dt_purchase_confirm);
				
				BaseDialog dlg = new BaseDialog(mContext, message, null, null);
				
				BaseDialog.OnDialogClickListener listener = new BaseDialog.OnDialogClickListener()
				{
					
					@Override
					public boolean onClickRightButton(Dialog dlg, int requestCode)
					{
						try
						{
							String sku = SKU_DOCUMENT_WRITER;
							// The listener is not called here; the outcome arrives later through
							// mPurchaseFinishedListener.
							purchase(sku);
						}
						catch (IllegalStateException e)
						{
							// An IllegalStateException from starting the flow only shows this
							// toast, and the listener gets no result.
							Toast.makeText(mContext, R.string.jlib_dt_account_not_found, Toast.LENGTH_SHORT).show();
						}
						return true;
					}
					
					@Override
					public boolean onClickLeftButton(Dialog dlg, int requestCode)
					{
						mListener.onFinishedPurchase(DISABLE);
						return true;
					}
				};
				
				dlg.setOnDialogClickListener(listener);
				
				dlg.show();
				
			}
		}
		else
		{
			mListener.onFinishedPurchase(PurchaseManager.ENABLE_PURCHASE);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes return false so the caller can handle them itself.
		if (requestCode != REQ_PURCHASE)
			return false;

		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private boolean verifyDeveloperPayload(Purchase p)
	{
		if (p == null)
			return false;

		// Calling equals on mPayLoad means a null payload on the purchase yields false.
		return mPayLoad.equals(p.getDeveloperPayload());
	}

	public boolean hasDocumentWriter()
	{
		return mHasDocumentWriter;
	}

	public interface onPurchaseListener
	{
		public void onFinishedPurchase(int result);
	}

}
