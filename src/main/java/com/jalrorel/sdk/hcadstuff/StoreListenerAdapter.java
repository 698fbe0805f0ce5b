/*
 * Activity listener whose constructor takes a store context and keeps nothing.
 */
package com.jalrorel.sdk.hcadstuff;

final class StoreListenerAdapter implements AppHost.ActivityListener
{
    StoreListenerAdapter(StoreContext context)
    {
    }
}
