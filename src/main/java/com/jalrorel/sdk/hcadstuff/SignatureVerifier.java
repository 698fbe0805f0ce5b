package com.jalrorel.sdk.hcadstuff;

final class SignatureVerifier {
   /** PackageManager flags for the package look-up. */
   static int limit = android.content.pm.PackageManager.GET_SIGNATURES;
}
