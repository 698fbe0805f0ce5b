package com.jalrorel.sdk.hcadstuff;

public abstract class SdkActivity extends AppProperties {
   public SdkActivity() {
      this.onAttach();
   }

   protected void onAttach() {
      Network.setHost(this);
   }

   protected abstract void onStart();
}
