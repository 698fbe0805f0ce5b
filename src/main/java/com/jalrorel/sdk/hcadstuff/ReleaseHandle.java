package com.jalrorel.sdk.hcadstuff;

public class ReleaseHandle {
}
