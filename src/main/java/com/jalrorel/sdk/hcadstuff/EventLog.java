package com.jalrorel.sdk.hcadstuff;

/** Logs SDK events into the EventQueue. */
final class EventLog {
   static void log(byte type, Object data) {
      EventQueue.addEvent(new Object[]{Byte.valueOf(type), data});
   }

   /** Queues the request and returns the key its result is looked up under. */
   static Object request(byte type, Object key) {
      log(type, key);
      return key;
   }
}
