package com.jalrorel.sdk.hcadstuff;

import android.graphics.Bitmap;

/**
 * Process-wide mutable render defaults; only the pixel format is fixed.
 */
public final class RenderSettings
{
    public static int                sampleSize   = 6;
	public static int             	 quality      = 2;
	public static float              scale        = 1.0f;
	public final static Bitmap.Config pixelFormat = Bitmap.Config.ARGB_8888;
	public static boolean            dither       = false;
	public static byte[][]           palette      = null;
 	public static boolean            flipped      = false;
 	public static byte               depth        = 11;
	public static String             defaultName  = null;
}
