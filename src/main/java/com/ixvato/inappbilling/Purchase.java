package com.ixvato.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, parsed from its JSON purchase data.
 */
public class Purchase
{
	/** purchaseState of a paid item; other states are cancelled or refunded. */
	static final int		PURCHASE_STATE_PURCHASED	= 0;

	private final String	mSku;
	private final String	mDeveloperPayload;
	private final int		mPurchaseState;

	Purchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mPurchaseState = o.getInt("purchaseState");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	boolean isPurchased()
	{
		return mPurchaseState == PURCHASE_STATE_PURCHASED;
	}
}
