package com.jalrorel.sdk.hcadstuff;

import java.util.Vector;

/** Events waiting to be sent by the SDK. */
final class EventQueue {
   private static final Vector events = new Vector();

   static void reset() {
      events.removeAllElements();
   }

   static void addEvent(Object event) {
      events.addElement(event);
   }

   static Object[] takeEvents() {
      synchronized(events) {
         Object[] taken = new Object[events.size()];
         events.copyInto(taken);
         events.removeAllElements();
         return taken;
      }
   }
}
