package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
   @Before
   public void setUp() {
      Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup();
      new ClearTask();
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
      Network.saveProperties();
      Network.setProperty("", null);
      assertTrue(Network.isStopped());
      assertFalse(Network.isInitialized());
      Network.setProperty("level", "unsaved");
      start();
      assertEquals("7", Network.getProperty("level"));
      Network.setProperty("", null);
   }

   @Test
   public void flagsAreSetAndUnknownKeysAreOff() {
      Network.setFlag("sound", true);
      assertTrue(Network.hasFlag("sound", false));
      Network.setProperty("sound", null);
      assertFalse(Network.hasFlag("sound", false));
   }

   @Test(expected = IllegalStateException.class)
   public void startTwiceIsRefused() {
      start();
      try {
         start();
      } finally {
         Network.setProperty("", null);
      }
   }

   @Test
   public void licenceIsNotGranted() {
      start();
      Network.setProperty("", null);
      assertTrue(TextDecoder.getValues()[4].get() < 0);
   }

   @Test
   public void clearTaskReleasesWhileStopped() {
      new ClearTask().onStart();
      assertFalse(Network.isInitialized());
   }
}
