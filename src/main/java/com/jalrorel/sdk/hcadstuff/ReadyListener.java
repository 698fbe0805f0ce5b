/*
 * Callback that ignores its payload and calls onReady on the account session.
 */
package com.jalrorel.sdk.hcadstuff;

final class ReadyListener implements Callback {
  
  private AccountSession account;
  
  ReadyListener(final AccountSession a) {
    account = a;
  }
  
  @Override
  public final void onEvent(final Object payload) {
    account.onReady();
  }

}
