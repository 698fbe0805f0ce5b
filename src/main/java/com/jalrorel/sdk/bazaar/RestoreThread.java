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
            BazaarIAP.access$3800(owner, restore);
        }

        BazaarIAP.access$4200(owner, restore);
    }
}
