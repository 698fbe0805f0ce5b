package com.jalrorel.sdk.hcadstuff;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Network extends Base {
   private static boolean initialized = false;
   private static boolean running = false;
   private static boolean stopped = false;
   private static SdkActivity host = null;
   static String appName;
   static int level;
   static int major;
   static int minor;
   static int patch;
   static int build;
   static String serverUrl;
   private static String versionName;
   static boolean ready;
   static boolean active;
   static int width;
   static int height;
   static int minLimit;
   static int maxLimit;
   static final IntValue zero;
   static final IntValue lock;
   private static int dataVersion;
   private static boolean firstRun;
   private static final Hashtable properties;
   private static final byte[] keySuffix;
   private static final String flagOn;
   private static final String flagOnAlt;
   private static final String removeKey;
   private static Tracker tracker;
   static Thread mainThread;
   private static final byte[] prefix;
   private static final Checker checker;
   static final byte[] propsLock;
   private static byte[] defaultPropsUrl;
   private static final IntValue modA;
   private static final IntValue modB;
   static byte[] initKey;
   static byte[] extraA;
   private static byte[] extraB;
   static byte[] extraC;
   static byte[] extraD;
   private static byte[] extraE;
   static byte[] extraF;
   static byte[] extraG;
   private static byte[] ctorKey;
   private static byte[] extraH;
   static byte[] extraI;
   static byte[] extraJ;
   static byte[] extraK;
   static byte[] extraL;
   static byte[] extraM;
   static final IntValue three;
   static final byte[][] table;
   static String placeholder;
   static final byte[] extraN;
   private static boolean flagA;
   static boolean listenerSet;
   private static byte[] checkName;
   static final String blank;

   public static final void start(int orientation, int width, String appName, boolean version, int level, int patch, int minor, Class seed) {
      synchronized(lock) {
         if (!listenerSet) {
            System.out.println("sdk-1.6.7-8");
         }

         if (!listenerSet) {
            if (initialized || running) {
               throw new IllegalStateException(CryptoUtil.decode(new byte[]{}, true));
            }

            if (host == null) {
               throw new IllegalStateException(CryptoUtil.decode(new byte[]{}, true));
            }
         }

         Network.width = 400;
         height = 300;
         zero.set(minor);
         TextDecoder.load(null, false);
         if (listenerSet) {
            boolean checked = TextDecoder.getBoolean(CryptoUtil.decode(checkName, true), false);
            if (!checked) {
               throw new IllegalArgumentException(new String(new byte[]{}));
            }
         } else {
            int apiLevel = TextDecoder.getInt("APILEVEL", -999);
            if (apiLevel != 8) {
               throw new IllegalArgumentException(new String(new byte[]{}) + apiLevel);
            }
         }

         loadProperties();
         byte[] licenseKey = ((byte[][]) TextDecoder.keyData)[5];
         String licenseName = CryptoUtil.decode(licenseKey, true);
         IntValue license = SdkBootstrap.checkLicense(licenseName, licenseKey);
         TextDecoder.getValues()[4].assign(license);
         if (!listenerSet) {
            IntValue firstValue = TextDecoder.getValues()[0];
            byte[] secondKey = ((byte[][]) TextDecoder.keyData)[1];
            int negativeKey = -Math.abs(computeKey());
            TextDecoder.getTable().put(new String(initKey), IntValue.wrap(negativeKey));
            firstValue.assign(new IntValue(negativeKey));
            synchronized(lock) {
               DataStream stream = null;
               try {
                  stream = CryptoUtil.openRecord(getStoreKey());
                  dataVersion = stream.readInt();
                  lock.readFrom(stream);
                  TextDecoder.readFrom(stream);
                  CryptoUtil.closeQuietly(stream);
                  firstRun = false;
               } catch (Exception e) {
                  // No readable saved state yet: write a fresh one
                  CryptoUtil.closeQuietly(stream);
                  saveState();
               }
            }

            int storedVersion = dataVersion;
            if (storedVersion < 2) {
               EventQueue.reset();
               MigrateV1.run();
            } else if (storedVersion < 4) {
               EventQueue.reset();
               MigrateV2.run();
            }

            versionName = "1.0.0";

            try {
               versionName = CryptoUtil.getAppProperty("MIDlet-Version");
            } catch (Exception e) {
            }

            if (!SdkBootstrap.initialize()) {
               return;
            }

            if (firstRun) {
               CryptoUtil.post(new String(new byte[]{}));
            }

            CryptoUtil.post(new String(new byte[]{}));
            CryptoUtil.prepare();
            AccountSession.applyConfig(0, 1);
            Ads.init(null);
            TextDecoder.getOrDefault(CryptoUtil.configKey, new String(new byte[]{}));
            TextDecoder.putTable(TextDecoder.getString(CryptoUtil.configKey), table);
            if (!DefaultConfig.get().equals(TextDecoder.getTable())) {
               TextDecoder.putValue(new String(extraK), IntValue.wrap(-1941));
               TextDecoder.getValues()[5].assign(IntValue.copyOf((IntValue)TextDecoder.get((Object) new String(extraK))));
            }

            tracker = new TrackerImpl(host);
            SdkBootstrap.initGraphics();
            EventLog.log((byte)11, null);
         }

         System.currentTimeMillis();
         mainThread = Thread.currentThread();
         initialized = true;
         running = true;
         stopped = false;
      }
   }

   public static final void release(ReleaseHandle handle) {
      if (initialized) {
         boolean pending = false;
         IntValue[] entries = Registry.getInstance().getEntries();

         for (int i = 0; i < entries.length; i++) {
            if (entries[i].get() >= 0) {
               pending = true;
               break;
            }
         }

         if (pending && host == null) {
            EventLog.request((byte)6, null);
         }
      }

      CryptoUtil.release((ReleaseHandle)null);
   }

   public static final void setProperty(String key, String value) {
      synchronized(properties) {
         // The special key shuts the SDK down instead of being stored
         if (removeKey.equals(key)) {
            synchronized(removeKey) {
               try {
                  if (initialized) {
                     initialized = false;
                     saveProperties();
                     saveState();
                     mainThread = null;
                     MigrateV2.shutdown();
                     Ads.shutdown();
                     AccountSession.resetAll();
                     CryptoUtil.post(new String(new byte[]{}));
                     Teardown.run();
                     running = false;
                     stopped = true;
                  }
               } catch (Throwable e) {
                  e.printStackTrace();
               }
            }
         } else if (value == null) {
            properties.remove(key);
         } else {
            properties.put(key, value);
         }

      }
   }

   public static final void saveProperties() {
      synchronized(properties) {
         try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataWriter writer = new DataWriter(buffer);
            IntValue count = new IntValue(properties.size());
            count.writeTo(writer);
            Enumeration keys = properties.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               writer.writeString(key);
               String value = (String)properties.get(key);
               writer.writeString(value);
            }

            CryptoUtil.closeQuietly(writer);
            String storeKey = getStoreKey();
            String suffix = new String(keySuffix);
            String recordName = storeKey + suffix;
            byte[] data = buffer.toByteArray();
            CryptoUtil.writeRecord(recordName, data);
         } catch (Exception e) {
         }

      }
   }

   static final void fetchServerProps() {
      String defaultUrl = new String(defaultPropsUrl);
      String url = TextDecoder.getOrDefault("SERV_PROPS_URL", defaultUrl);
      String[] params = new String[]{"", ""};
      String[] values = new String[0];
      String requestUrl = CryptoUtil.buildUrl(url, params, values);

      try {
         byte[] response = CryptoUtil.download(requestUrl, "", (byte[])null);
         synchronized(propsLock) {
            if (response != null) {
               String recordName = new String(propsLock);
               CryptoUtil.writeRecord(recordName, response);
            }

         }
      } catch (Exception e) {
      }
   }

   static IntValue loadData(int id, byte[] key) {
      byte type = (byte)id;
      String requestKey = CryptoUtil.decode(new byte[]{}, true);
      String[] request = new String[]{CryptoUtil.decode(key, true), "2"};
      TextDecoder.putArray(requestKey, request);
      // The request is always sent with type 2
      return (IntValue)TextDecoder.get(EventLog.request(type != 2 ? (byte)2 : type, requestKey));
   }

   static IntValue loadCached(String name, byte[] data) {
      String fallbackKey = CryptoUtil.decode(new byte[0], true);
      TextDecoder.putBytes(fallbackKey, data);
      Network holder;
      if (name != null) {
         String resolved = TextDecoder.resolve(data);
         // Identity comparison: only the very instance stored for the data counts
         if (name == resolved) {
            holder = new Network(name);
            IntValue result = (IntValue)TextDecoder.get(holder);
            TextDecoder.getTable().remove(holder);
            return result;
         }
      }

      holder = new Network(fallbackKey);
      IntValue result = (IntValue)TextDecoder.get(holder);
      TextDecoder.getTable().remove(holder);
      return result;
   }

   private Network(String name) {
      IntValue key = new IntValue(Math.abs(computeKey()));
      TextDecoder.bind(this, key);
      key.set(-key.get());
      TextDecoder.getTable().put(new String(extraF), IntValue.wrap(key.get()));
   }

   static IntValue loadBlob(byte[] data) {
      String requestKey = CryptoUtil.decode(new byte[0], true);
      String[] request = new String[]{CryptoUtil.decode(data, true), "4"};
      TextDecoder.putArray(requestKey, request);
      return (IntValue)TextDecoder.get(EventLog.request((byte)2, requestKey));
   }

   public static final String getProperty(String key) {
      synchronized(properties) {
         return (String)properties.get(key);
      }
   }

   static final void setHost(SdkActivity appProps) {
      if (appProps != null) {
         host = appProps;
      }
   }

   public static final void setListener(Object target, int mode, Listener primary, Listener secondary) {
      listenerSet = true;
      SdkBootstrap.runInitThread(target, mode, primary, secondary);
   }

   public static final boolean isReady() {
      return ready;
   }

   public static boolean hasFlag(String key, boolean fromServer) {
      String value = getProperty(key);
      return value != null && (flagOn.equals(value) || flagOnAlt.equals(value));
   }

   static final void logEvent(String message) {
      byte[] data = prefix;
      String msg = new String(data);
      msg = msg + message;
      checker.equals(msg);
   }

   public static final void setFlag(String key, boolean value) {
      StringBuilder sb = new StringBuilder();
      String valStr = sb.append(value ? 1 : 0).toString();
      setProperty(key, valStr);
   }

   public static final boolean isActive() {
      return active;
   }

   public static final boolean checkThread() {
      mainThread = Thread.currentThread();
      return CryptoUtil.process();
   }

   public static final String getAppName() {
      return appName;
   }

   public static final int getLevel() {
      return level;
   }

   public static final int getMajor() {
      return major;
   }

   public static final int getMinor() {
      return minor;
   }

   public static final int getPatch() {
      return patch;
   }

   public static final int getBuild() {
      return build;
   }

   public static final String getServerUrl() {
      return serverUrl;
   }

   public static final String getVersionName() {
      return versionName;
   }

   public static final byte getPlatform() {
      return 1;
   }

   public static final Tracker getTracker() {
      return tracker;
   }

   public static final SdkActivity getHost() {
      return host;
   }

   public static final int computeKey() {
      return CryptoUtil.combine(modB.get(), modA.get());
   }

   public static final boolean isEmulated() {
      String flags = CryptoUtil.getFlags();
      String marker = CryptoUtil.decode(new byte[0], false);
      char markerChar = marker.charAt(0);
      int position = flags.indexOf(markerChar);
      return position >= 0;
   }

   static final boolean isInitialized() {
      return initialized;
   }

   static final boolean isStarted() {
      return running;
   }

   static final boolean isPaused() {
      return false;
   }

   static final boolean isStopped() {
      return stopped;
   }

   static final String getStoreKey() {
      byte[] data = new byte[0];
      String key = CryptoUtil.decode(data, true);
      return key + level;
   }

   private static void saveState() {
      synchronized(lock) {
         try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataWriter writer = new DataWriter(buffer);
            byte formatVersion = 4;
            writer.writeInt(formatVersion);
            lock.writeTo(writer);
            TextDecoder.writeTo(writer);
            CryptoUtil.closeQuietly(writer);
            String storeKey = getStoreKey();
            byte[] data = buffer.toByteArray();
            CryptoUtil.writeRecord(storeKey, data);
            dataVersion = formatVersion;
         } catch (Exception e) {
         }

      }
   }

   private static final void loadProperties() {
      synchronized(properties) {
         DataStream stream = null;
         try {
            String key = new String(keySuffix);
            key = getStoreKey() + key;
            stream = CryptoUtil.openRecord(key);
            properties.clear();
            IntValue count = stream.readIntValue();

            for(int i = 0; i < count.get(); ++i) {
               String name = stream.readString();
               String value = stream.readString();
               properties.put(name, value);
            }
         } catch (Exception e) {
         } finally {
            CryptoUtil.closeQuietly(stream);
         }

      }
   }

   static {
      new String(new byte[]{});
      appName = null;
      level = 0;
      major = 0;
      minor = 0;
      patch = 0;
      build = 0;
      serverUrl = null;
      versionName = null;
      ready = false;
      active = false;
      width = 0;
      height = 0;
      minLimit = 2013265919;
      maxLimit = 2013265919;
      zero = new IntValue(0);
      lock = new IntValue((int)(System.currentTimeMillis() & 2147483647L));
      dataVersion = -1;
      firstRun = true;
      properties = new Hashtable();
      keySuffix = new byte[]{};
      flagOn = new String(new byte[]{49});
      flagOnAlt = new String(new byte[]{});
      removeKey = new String(new byte[]{});
      tracker = null;
      mainThread = null;
      byte[] unusedFirst = new byte[]{};
      byte[] unusedSecond = new byte[]{};
      byte[] unusedThird = new byte[]{};
      byte[] unusedFourth = new byte[]{};
      byte[] unusedFifth = new byte[]{};
      byte[] unusedSixth = new byte[]{};
      prefix = new byte[]{};
      checker = new Checker();
      propsLock = new byte[]{};
      defaultPropsUrl = new byte[]{};
      modA = new IntValue(101335);
      modB = new IntValue(62693);
      byte[] unusedSeventh = new byte[]{};
      initKey = new byte[]{};
      extraA = new byte[]{};
      extraB = new byte[]{};
      extraC = new byte[]{};
      extraD = new byte[]{};
      extraE = new byte[]{};
      extraF = new byte[]{};
      extraG = new byte[]{};
      ctorKey = new byte[]{};
      extraH = new byte[]{};
      extraI = new byte[]{};
      byte[] unusedEighth = new byte[0];
      byte[] unusedNinth = new byte[0];
      extraJ = new byte[]{};
      extraK = new byte[]{};
      byte[] unusedTenth = new byte[0];
      byte[] unusedEleventh = new byte[0];
      extraL = new byte[]{};
      extraM = new byte[]{};
      three = new IntValue(3);
      table = new byte[6][];
      placeholder = "";
      extraN = new byte[]{};
      flagA = false;
      listenerSet = false;
      checkName = new byte[]{};
      blank = new String(new byte[]{});
   }

   /** Keys of the SDK's stored values; hidden, so left empty. */
   static final byte[][] NAMES = new byte[][]{{}, {}, {}, {}, {}, {}};
   static final IntValue identity = new IntValue(0);
   private static final java.util.Random random = new java.util.Random();

   static final void checkState() {
      if (!initialized) {
         throw new IllegalStateException();
      }
   }

   static final IntValue deriveKey(int seed, byte[] key) {
      int hash = seed;
      for (int i = 0; i < key.length; i++) {
         hash = hash * 31 + key[i];
      }
      return new IntValue(hash);
   }

   static final boolean isEnabled() {
      return initialized && TextDecoder.isOnline();
   }

   static final boolean isRunning() {
      return running && initialized;
   }

   static final int nextRandom() {
      return random.nextInt();
   }
}
