/*
 * Refreshes owned items on a background thread and reports prices only the first time it runs for
 * an uninitialized owner.
 */
package com.jalrorel.sdk.bazaar;

class RestoreThread extends Thread {

    final BazaarIAP owner;
    final RestoreTask restore;

    RestoreThread(BazaarIAP iap, RestoreTask task) {
        super();
        owner = iap;
        restore = task;

    }

    public void run() {
        if(!owner.initialized) {
            owner.initialized = true;
            BazaarIAP.reportPrices(owner, restore);
        }

        BazaarIAP.updateOwned(owner, restore);
    }
}
