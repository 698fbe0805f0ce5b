package com.jalrorel.sdk.android;

import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * The game's activity on top of the engine's: the engine's onCreate makes it the running activity
 * and loads the native side that HCFont and MessageBox answer.
 */
public class HCApplication extends LoaderActivity {
}
