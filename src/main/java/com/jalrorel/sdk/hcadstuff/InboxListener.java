/*
 * Samsung inbox listener whose constructor accepts the manager but keeps no reference to it.
 */
package com.jalrorel.sdk.hcadstuff;

import com.sec.android.iap.lib.listener.OnGetInboxListener;

final class InboxListener implements OnGetInboxListener {

    InboxListener(SamsungIapManager hoster) {
    }
}
