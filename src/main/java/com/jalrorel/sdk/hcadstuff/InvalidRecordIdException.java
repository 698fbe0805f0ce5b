package com.jalrorel.sdk.hcadstuff;

/**
 * Thrown when a record id is out of range or none exist.
 */
public final class InvalidRecordIdException extends RecordStoreException
{
}
