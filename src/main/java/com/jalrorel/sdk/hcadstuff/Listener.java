package com.jalrorel.sdk.hcadstuff;

public interface Listener {
}
