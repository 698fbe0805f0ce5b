package com.jalrorel.sdk.hcadstuff;

/**
 * Marker type with no members; it only types the listener fields.
 */
public interface Handler {
}
