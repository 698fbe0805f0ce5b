/*
 * Stand-in for the Samsung in-app purchase inbox listener type (com.sec.android.iap.lib.listener.OnGetInboxListener),
 * which no registry serves.
 */
package com.sec.android.iap.lib.listener;

public interface OnGetInboxListener {
}
