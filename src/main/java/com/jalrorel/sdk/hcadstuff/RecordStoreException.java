package com.jalrorel.sdk.hcadstuff;

/**
 * Base of every record store failure in this package.
 */
public class RecordStoreException extends Exception
{
	public RecordStoreException(String message)
	{
		super(message);
	}
	public RecordStoreException()
	{
	}
}
