package com.jalrorel.sdk.hcadstuff;

/**
 * Thrown when opening a missing store without createIfNecessary.
 */
public final class RecordStoreNotFoundException extends RecordStoreException
{
}
