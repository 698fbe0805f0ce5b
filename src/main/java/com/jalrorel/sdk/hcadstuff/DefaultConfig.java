package com.jalrorel.sdk.hcadstuff;

final class DefaultConfig {
   private static final java.util.Hashtable config = new java.util.Hashtable();

   static java.util.Hashtable get() {
      return config;
   }
}
