package com.jalrorel.sdk.hcadstuff;

final class Checker {
}
