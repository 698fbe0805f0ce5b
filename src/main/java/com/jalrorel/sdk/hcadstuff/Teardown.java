package com.jalrorel.sdk.hcadstuff;

final class Teardown {
   static void run() {
      EventQueue.reset();
   }
}
