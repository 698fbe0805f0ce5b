package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPropertiesTest {
   @Test
   public void answersPackageAndBundledProperties() throws Exception {
      Activity activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
      PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      NoopTask task = new NoopTask();
      assertEquals(info.versionName, task.getProperty("versionName"));
      assertEquals(info.versionName, task.getProperty("MIDlet-Version"));
      assertEquals("" + info.versionCode, task.getProperty("versionCode"));
      assertEquals("ExampleVendor", task.getProperty("MIDlet-Vendor"));
      assertEquals("Game", task.getProperty("Name"));
      assertNull(task.getProperty("No-Such-Key"));
   }
}
