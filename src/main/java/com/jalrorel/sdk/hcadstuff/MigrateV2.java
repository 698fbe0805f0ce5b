package com.jalrorel.sdk.hcadstuff;

final class MigrateV2 {
   static void run() {
   }

   static void shutdown() {
   }
}
