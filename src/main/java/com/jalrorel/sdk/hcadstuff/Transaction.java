package com.jalrorel.sdk.hcadstuff;

/**
 * Handle of a store operation in progress: CryptoUtil.beginTransaction hands it out and
 * CryptoUtil.endTransaction or CryptoUtil.release take it back.
 */
final class Transaction {
}
