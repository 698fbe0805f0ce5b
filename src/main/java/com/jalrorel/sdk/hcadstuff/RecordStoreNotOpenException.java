package com.jalrorel.sdk.hcadstuff;

/**
 * Thrown when operating on a store whose openCount is zero.
 */
public final class RecordStoreNotOpenException extends RecordStoreException
{
}
