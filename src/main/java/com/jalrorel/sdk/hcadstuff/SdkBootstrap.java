package com.jalrorel.sdk.hcadstuff;

/** Start-up steps of the SDK. */
final class SdkBootstrap {
   /** No licence is shipped, so the check grants nothing. */
   static IntValue checkLicense(String name, byte[] key) {
      return new IntValue(-1);
   }

   static boolean initialize() {
      return AppHost.activity != null;
   }

   static void initGraphics() {
   }

   static void runInitThread(Object target, int mode, Listener primary, Listener secondary) {
   }
}
