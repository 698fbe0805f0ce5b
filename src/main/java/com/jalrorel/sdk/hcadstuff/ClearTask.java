package com.jalrorel.sdk.hcadstuff;

/**
 * Starting this activity only calls Network.release with a null argument.
 */
public final class ClearTask extends SdkActivity
{
	@Override
	protected final void onStart()
	{
		Network.release(null);
	}
}
