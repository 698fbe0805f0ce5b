/*
 * Handles a purchase result on its own thread and reports the outcome to the listener through
 * BazaarIAP. A successful result that handlePurchase accepts is reported as purchased. A success
 * it rejects becomes response 101 and is reported as failed. Any other result is also reported as
 * failed, and response 7 first triggers restorePurchases.
 */
package com.jalrorel.sdk.bazaar;

class PurchaseThread extends Thread {

    final BazaarIAP owner;
    final BazaarResult purchaseResult;
    final PurchaseListener listener;
    final String sku;

    PurchaseThread(BazaarIAP iap, BazaarResult iPurchaseResult, PurchaseListener iPurchaseListener, String iSku) {
        super();
        owner = iap;
        purchaseResult = iPurchaseResult;
        listener = iPurchaseListener;
        sku = iSku;

    }

    public void run() {
        BazaarResult result = purchaseResult;
        try {
            if(owner.helper == null) {
                // With no helper the thread ends without reporting anything to the listener.
                return;
            }
            if(owner.debugLog) {
                System.out.println("_BZR_ oIPF: " + result + "/" + listener + ", _activeSku=" + sku);
            }
            if(result.isSuccess()) {
                if(BazaarIAP.handlePurchase(owner, listener)) {
                    BazaarIAP.reportPurchased(owner, listener);
                    return;
                }
                result = new BazaarResult(101, null);
            } else if(result.getResponse() == 7) {
                owner.restorePurchases();
            }
        } catch(Exception ex) {
            // After an exception, the failure report still goes out with whatever result was
            // current.
            ex.printStackTrace();
        }

        BazaarIAP.reportFailed(owner, result, listener, sku);
    }
}
