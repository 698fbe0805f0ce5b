/*
 * Reads product fields from a JSON string and keeps the raw text for toString.
 */
package com.jalrorel.sdk.hcadstuff;

import org.json.JSONException;
import org.json.JSONObject;

final class SkuDetails
{
	String productId;
	String title;
	String description;
	String price;
	private String json;


	/**
	 * Throws JSONException when json is not a JSON object. Missing keys become empty strings
	 * through optString, and "type" is read but not kept.
	 */
	public SkuDetails(String json) throws JSONException
	{
		this.json = json;
		JSONObject detailsJson = new JSONObject(this.json);
		productId = detailsJson.optString("productId");
		detailsJson.optString("type");
		price = detailsJson.optString("price");
		title = detailsJson.optString("title");
		description = detailsJson.optString("description");
	}

	@Override
	public final String toString()
	{
		return "SkuDetails:" + json;
	}
}
