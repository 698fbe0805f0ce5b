package com.jalrorel.sdk.hcadstuff;

/**
 * Both lifecycle hooks are empty, so this activity does nothing.
 */
public final class NoopTask extends SdkActivity
{
	@Override
	protected final void onStart()
	{
	}

	@Override
	protected final void onAttach()
	{
	}
}
