package com.jalrorel.sdk.hcadstuff;

public interface ChangeHandler {
   void onChange(ChangeEvent e);
}
