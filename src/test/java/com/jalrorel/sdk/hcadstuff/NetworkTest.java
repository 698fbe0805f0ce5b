package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
   private Activity activity;

   @Before
   public void setUp() {
      activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
      new ClearTask();
   }

   @After
   public void shutDown() {
      Network.setProperty("", null);
   }

   private static void start() {
      Network.start(0, 400, "1", false, 1, 0, 0, NetworkTest.class);
   }

   @Test
   public void startSaveShutDownAndRestartKeepsProperties() {
      start();
      assertTrue(Network.isInitialized());
      assertTrue(Network.isRunning());
      Network.setProperty("level", "7");
      Network.setProperty("", null);
      assertTrue(Network.isStopped());
      assertFalse(Network.isInitialized());
      // The record names are hidden (empty), so the properties and the state share one record and the
      // state written last at shut-down covers the properties: they are saved again while stopped.
      Network.saveProperties();
      Network.setProperty("level", "unsaved");
      start();
      assertEquals("7", Network.getProperty("level"));
   }

   @Test
   public void flagsAreSetAndUnknownKeysAreOff() {
      Network.setFlag("sound", true);
      assertTrue(Network.hasFlag("sound", false));
      Network.setFlag("sound", false);
      assertFalse(Network.hasFlag("sound", false));
      Network.setProperty("sound", null);
      assertFalse(Network.hasFlag("sound", false));
   }

   @Test(expected = IllegalStateException.class)
   public void startTwiceIsRefused() {
      start();
      start();
   }

   @Test
   public void licenceIsNotGranted() {
      start();
      assertTrue(TextDecoder.getValues()[4].get() < 0);
   }

   @Test
   public void clearTaskReleasesWhileStoppedAndFinishesTheGame() {
      new ClearTask().onStart();
      assertFalse(Network.isInitialized());
      assertTrue(activity.isFinishing());
   }
}
