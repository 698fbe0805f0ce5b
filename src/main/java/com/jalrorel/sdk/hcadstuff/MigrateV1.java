package com.jalrorel.sdk.hcadstuff;

final class MigrateV1 {
   /** Saved data older than format 2 needs no conversion here. */
   static void run() {
   }
}
