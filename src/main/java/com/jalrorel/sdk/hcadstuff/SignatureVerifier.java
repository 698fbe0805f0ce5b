package com.jalrorel.sdk.hcadstuff;

final class SignatureVerifier {
   /** PackageManager flags for the package look-up. */
   static int limit = 0;
}
