package com.jalrorel.sdk.bazaar;

class PurchaseThread extends Thread {

    final BazaarIAP owner;
    final BazaarResult purchase;
    final PurchaseListener listener;
    final String sku;

    PurchaseThread(BazaarIAP iap, BazaarResult iPurchaseResult, PurchaseListener iPurchaseListener, String param) {
        super();
        owner = iap;
        purchase = iPurchaseResult;
        listener = iPurchaseListener;
        sku = param;

    }

    public void run() {
        BazaarResult result = purchase;
        try {
            if(owner.helper == null) {
                return;
            }
            if(owner.debugLog) {
                System.out.println("_BZR_ oIPF: " + result + "/" + listener + ", _activeSku=" + sku);
            }
            if(result.isSuccess()) {
                if(BazaarIAP.access$3900(owner, listener)) {
                    BazaarIAP.access$4300(owner, listener);
                    return;
                }
                result = new BazaarResult(101, null);
            } else if(result.getResponse() == 7) {
                owner.restorePurchases();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        BazaarIAP.access$3700(owner, result, listener, sku);
    }
}
