package com.jalrorel.sdk.hcadstuff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/** The SDK's config and string table, loaded from the bundled assets file sdk.cfg (key=value lines). */
public final class TextDecoder {
   public static final String TITLE = "TITLE", BUTTON_OK = "BUTTON_OK", BUTTON_CANCEL = "BUTTON_CANCEL",
      INFO_PROMPT = "INFO_PROMPT", CH_LOGIN_MESSAGE = "CH_LOGIN_MESSAGE", CLAIM_HINT = "CLAIM_HINT",
      LOGIN_LABEL = "LOGIN_LABEL", PASSWORD_LABEL = "PASSWORD_LABEL", CONFIRM_LABEL = "CONFIRM_LABEL",
      EMAIL_LABEL = "EMAIL_LABEL", PHONE_LABEL = "PHONE_LABEL", LOGIN_HINT = "LOGIN_HINT", REGISTER_HINT = "REGISTER_HINT",
      INVALID_INPUT = "INVALID_INPUT", PASSWORD_MISMATCH = "PASSWORD_MISMATCH", UNKNOWN_ERROR = "UNKNOWN_ERROR",
      ERROR_PREFIX = "ERROR_PREFIX", HELLO_URL = "HELLO_URL", SMS_NAME = "SMS_NAME", AMAZON_NAME = "AMAZON_NAME",
      PRICE_DIGEST = "PRICE_DIGEST", PRICE_KEY = "PRICE_KEY", PRICE_SIGNATURE = "PRICE_SIGNATURE", PRICE_SCHEME = "PRICE_SCHEME";
   /** Key material slots; hidden, so left empty. */
   public static final Object keyData = new byte[][]{{}, {}, {}, {}, {}, {}};
   public static final Object KEYS = keyData;
   private static final Hashtable table = new Hashtable();
   private static final IntValue[] values = IntValue.createArray(6, 0);

   public static void load(Object source, boolean reload) {
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(AppHost.activity.getAssets().open("sdk.cfg"), "utf-8"));
         for (String line; (line = reader.readLine()) != null; ) {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#") && (reload || !table.containsKey(line.substring(0, eq)))) table.put(line.substring(0, eq), line.substring(eq + 1));
         }
         reader.close();
      } catch (IOException e) {
      }
   }

   public static String get(String key) {
      Object value = key == null ? null : table.get(key);
      return value instanceof String ? (String) value : null;
   }

   public static Object get(Object key) {
      return key == null ? null : table.get(key);
   }

   public static String getString(String key) { return get(key); }
   public static String getText(String key) { return get(key); }
   public static String getProperty(String key) { return get(key); }
   public static String decode(String key) { return get(key); }
   public static String decodeString(String key) { return get(key); }
   public static String decodeKey(String key) { return get(key); }
   public static Object getObject(String key) { return get((Object) key); }

   public static String getOrDefault(String key, String fallback) {
      String value = get(key);
      return value == null ? fallback : value;
   }

   public static boolean getBoolean(String key, boolean fallback) {
      String value = get(key);
      return value == null ? fallback : value.equals("1") || value.equalsIgnoreCase("true");
   }

   public static boolean getBool(String key, boolean fallback) { return getBoolean(key, fallback); }

   public static int getInt(String key, int fallback) {
      return CryptoUtil.parseInt(get(key), fallback);
   }

   public static boolean isOnline() { return getBoolean("ONLINE", false); }

   /** The URL stored under the key, or the key itself when it is not in the table. */
   public static String resolveUrl(String base, String key) {
      return base + getOrDefault(key, key);
   }

   /** The key under which the given data was put with putBytes. */
   public static String resolve(byte[] data) {
      for (java.util.Enumeration e = table.keys(); e.hasMoreElements(); ) {
         Object key = e.nextElement();
         if (table.get(key) == data && key instanceof String) return (String) key;
      }
      return null;
   }

   private static void put(Object key, Object value) {
      if (key == null) return;
      if (value == null) table.remove(key); else table.put(key, value);
   }

   public static void putObject(String key, Object value) { put(key, value); }
   public static void putValue(String key, Object value) { put(key, value); }
   public static void putArray(String key, String[] value) { put(key, value); }
   public static void putBytes(String key, byte[] value) { put(key, value); }
   public static void putTable(String key, Object value) { put(key, value); }
   public static void bind(Object key, IntValue value) { put(key, value); }

   public static Hashtable getTable() { return table; }
   public static IntValue[] getValues() { return values; }

   public static void readFrom(DataStream in) throws IOException {
      for (int i = 0; i < values.length; i++) values[i].readFrom(in);
   }

   public static void writeTo(DataWriter out) throws IOException {
      for (int i = 0; i < values.length; i++) values[i].writeTo(out);
   }
}
