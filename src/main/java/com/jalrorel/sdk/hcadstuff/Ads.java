package com.jalrorel.sdk.hcadstuff;

/** No ad network: starting and stopping ads does nothing. */
final class Ads {
   static void init(Object owner) {
   }

   static void shutdown() {
   }
}
