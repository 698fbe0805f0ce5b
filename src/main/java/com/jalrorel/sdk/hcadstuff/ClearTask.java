package com.jalrorel.sdk.hcadstuff;

/**
 * Starting this activity only calls Sdk.release with a null argument.
 */
public final class ClearTask extends SdkActivity
{
	@Override
	protected final void onStart()
	{
		Sdk.release(null);
	}
}
