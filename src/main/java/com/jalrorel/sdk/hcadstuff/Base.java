package com.jalrorel.sdk.hcadstuff;

public abstract class Base {
}
