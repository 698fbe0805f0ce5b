package com.jalrorel.sdk.hcadstuff;

final class Device {
   static AccountSession getSession() {
      return null;
   }

   static String getStoragePrefix() {
      return AppHost.activity.getPackageName() + ".";
   }
}
