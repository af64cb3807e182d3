// Stands in for the device store's in-app billing service (the store app's bound service behind
// com.ixvato.inappbilling.InAppBillingService) and for the answer of its purchase screen. It answers
// UNPAID: nothing is owned and a purchase comes back cancelled without purchase data; only a subclass
// written among the tests may answer otherwise. Register it with install(application) before the app
// binds to it.
package com.ixvato.standin.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixvato.inappbilling.InAppBillingService;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Serves the billing protocol's calls (isBillingSupported, getBuyIntent, getPurchases) on its binder
 * and remembers the last purchase asked for, which answerPurchase then answers as the store's
 * purchase screen does: with the result code and data of purchaseAnswer.
 */
public class BillingServiceStandIn extends Binder
{
	private static final String	ACTION_PURCHASE_SCREEN	= "com.android.vending.billing.PURCHASE";

	private String				mLastSku;
	private String				mLastPayload;

	/** Installs an unpaid billing service. */
	public static BillingServiceStandIn install(Application application)
	{
		return install(application, new BillingServiceStandIn());
	}

	public static <T extends BillingServiceStandIn> T install(Application application, T service)
	{
		Intent intent = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.STORE_PACKAGE);
		ComponentName name = new ComponentName(InAppBillingService.STORE_PACKAGE, BillingServiceStandIn.class.getName());
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
		return service;
	}

	/**
	 * Plays the store's purchase screen the activity opened last: returns purchaseAnswer to the
	 * activity's onActivityResult under the request code it launched the screen with.
	 */
	public void answerPurchase(Activity activity)
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		if (request == null || mLastSku == null)
			throw new IllegalStateException("no purchase screen was opened");
		Instrumentation.ActivityResult answer = purchaseAnswer(mLastSku, mLastPayload);
		mLastSku = null;
		shadowOf(activity).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
	}

	/** The purchase screen's answer: cancelled, no purchase data. */
	protected Instrumentation.ActivityResult purchaseAnswer(String sku, String developerPayload)
	{
		return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
	}

	/** Purchase data (JSON) of the items owned: none. */
	protected ArrayList<String> ownedPurchaseData()
	{
		return new ArrayList<String>();
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		if (code != InAppBillingService.TRANSACTION_IS_BILLING_SUPPORTED && code != InAppBillingService.TRANSACTION_GET_BUY_INTENT
				&& code != InAppBillingService.TRANSACTION_GET_PURCHASES)
			return super.onTransact(code, data, reply, flags);

		data.enforceInterface(InAppBillingService.DESCRIPTOR);
		int apiVersion = data.readInt();
		data.readString(); // package name
		String typeOrSku = data.readString();
		reply.writeNoException();
		if (code == InAppBillingService.TRANSACTION_IS_BILLING_SUPPORTED)
		{
			reply.writeInt(apiVersion == 3 && "inapp".equals(typeOrSku) ? 0 : 3);
			return true;
		}

		Bundle result = new Bundle();
		result.putInt(InAppBillingService.RESPONSE_CODE, 0);
		if (code == InAppBillingService.TRANSACTION_GET_BUY_INTENT)
		{
			data.readString(); // item type
			mLastSku = typeOrSku;
			mLastPayload = data.readString();
			Intent screen = new Intent(ACTION_PURCHASE_SCREEN).setPackage(InAppBillingService.STORE_PACKAGE);
			result.putParcelable(InAppBillingService.RESPONSE_BUY_INTENT,
					PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		else
			result.putStringArrayList(InAppBillingService.RESPONSE_INAPP_PURCHASE_DATA_LIST, ownedPurchaseData());
		reply.writeInt(1);
		result.writeToParcel(reply, 0);
		return true;
	}
}
