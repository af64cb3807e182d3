package com.ixvato.inappbilling;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the store's in-app billing service (binder protocol version 3), written by hand:
 * each call writes the interface token and its arguments into a Parcel, transacts with the service's
 * binder and reads the answer back. Only the three calls the helper makes are here.
 */
public class InAppBillingService implements IInterface
{
	public static final String	ACTION_BIND							= "com.android.vending.billing.InAppBillingService.BIND";
	public static final String	STORE_PACKAGE						= "com.android.vending";
	public static final String	DESCRIPTOR							= "com.android.vending.billing.IInAppBillingService";

	public static final int		TRANSACTION_IS_BILLING_SUPPORTED	= IBinder.FIRST_CALL_TRANSACTION;
	public static final int		TRANSACTION_GET_BUY_INTENT			= IBinder.FIRST_CALL_TRANSACTION + 2;
	public static final int		TRANSACTION_GET_PURCHASES			= IBinder.FIRST_CALL_TRANSACTION + 3;

	// Keys of the bundles and intents the service answers with
	public static final String	RESPONSE_CODE						= "RESPONSE_CODE";
	public static final String	RESPONSE_BUY_INTENT					= "BUY_INTENT";
	public static final String	RESPONSE_INAPP_PURCHASE_DATA		= "INAPP_PURCHASE_DATA";
	public static final String	RESPONSE_INAPP_PURCHASE_DATA_LIST	= "INAPP_PURCHASE_DATA_LIST";
	public static final String	INAPP_CONTINUATION_TOKEN			= "INAPP_CONTINUATION_TOKEN";

	private final IBinder		mRemote;

	public InAppBillingService(IBinder remote)
	{
		mRemote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return mRemote;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(apiVersion);
			data.writeString(packageName);
			data.writeString(type);
			mRemote.transact(TRANSACTION_IS_BILLING_SUPPORTED, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * @return a bundle with RESPONSE_CODE and, on success, the PendingIntent of the purchase screen
	 *         under RESPONSE_BUY_INTENT.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(apiVersion);
		data.writeString(packageName);
		data.writeString(sku);
		data.writeString(type);
		data.writeString(developerPayload);
		return transactForBundle(TRANSACTION_GET_BUY_INTENT, data);
	}

	/**
	 * @return a bundle with RESPONSE_CODE, the owned items' purchase data under
	 *         RESPONSE_INAPP_PURCHASE_DATA_LIST and INAPP_CONTINUATION_TOKEN when more follow.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(apiVersion);
		data.writeString(packageName);
		data.writeString(type);
		data.writeString(continuationToken);
		return transactForBundle(TRANSACTION_GET_PURCHASES, data);
	}

	private Bundle transactForBundle(int code, Parcel data) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try
		{
			mRemote.transact(code, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
