/*
 * Item list that loads items and a label from fixed keys, and on run records one tracking event
 * inside a transaction.
 */
package com.jalrorel.sdk.hcadstuff;

final class FakeStore extends Items.ItemList implements Runnable
{
    private int slot= -1;

    @Override
    public final void init()
    {
        loadItems("FAKPRDCTS");
        setLabel("FAKPRDCTS_DMO");
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final String describe()
    {
        return "Fake";
    }

    @Override
    public final synchronized void run()
    {
        Transaction tx= null;
        
        try
        {
            tx= CryptoUtil.beginTransaction();
            Analytics.track(0, this.slot, -1, -1, 5, -1);
        }
        finally
        {
            // Ending the transaction and resetting the slot sit in finally, so both happen even if
            // tracking throws.
            CryptoUtil.endTransaction(tx);
            this.slot= -1;
        }
    }
}
