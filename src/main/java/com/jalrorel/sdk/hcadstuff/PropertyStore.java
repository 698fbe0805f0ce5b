/*
 * Keeps string entries in a table and a per-instance array of one-bit flags, and saves both as one
 * record named from the device prefix and the slot. save writes the version, then a count followed
 * by key and value pairs, then the flag array's length and bytes; restore reads them back in that
 * same order after setting slot and token. Reads of stored values drop their first character, and
 * getInt and getBool parse what remains. configure sets the flag array size and the version for
 * every instance. Entry operations lock on the table, while flag and record work locks on the
 * static lock.
 */
package com.jalrorel.sdk.hcadstuff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

abstract class PropertyStore {
	/**
	 * Length of each instance's flag array, created on first use by mergeBits or snapshotBits.
	 */
	private static final IntValue bitsSize = new IntValue(0x00);
  /**
   * Written first in each saved record; restore reads this int and discards it.
   */
  static int version = 0x00;
	static final Object lock = new Object();
	static final Object sessionLock = new Object();
  
  private static final Observer observer = new Observer();
  
	private String token;
	private int slot;
  private byte[] bits;
	/**
	 * Every read and write of entries synchronizes on this table.
	 */
	private final Hashtable store;
	

	// Record name: device prefix, a fixed part and the slot number.
	private String storageKey(final boolean forSave) {
    return new StringBuilder().append(Device.getStoragePrefix()).append(forSave && Network.isEmulated()?CryptoUtil.decodeBytes(new byte[] {}, true):CryptoUtil.decodeBytes(new byte[] {}, true)).append(slot).toString();
  }
  
  protected PropertyStore() {
    // -1 means no slot, and restore loads nothing unless the given slot parses to zero or more.
    this.slot = -0x01;
    this.token = null;
    this.store = new Hashtable();
  }

  protected static void initBase() {
    
  }
  
  static final Observer getObserver() {
    return observer;
  }
  
  static final void configure(final int bitsSize, final int version) {
    PropertyStore.bitsSize.set(bitsSize);
    PropertyStore.version = version;
  }
  
  /**
   * Returns a snapshot made under the table lock, so callers may add or remove entries while
   * walking it. A null prefix takes every key.
   */
  private Vector listKeys(final String prefix) {
    synchronized (store) {
      final Vector keys = new Vector();
      final Enumeration enm = store.keys();
      while (enm.hasMoreElements()) {
        final String key = (String) enm.nextElement();
        if (prefix != null && !key.startsWith(prefix)) continue;
        keys.addElement(key);
      }
      return keys;
    }
  }
	
  final String[] getIdentity() {
    // Same two-element shape, slot text then token, that setIdentity and restore accept.
    return new String[] {"" + slot, token};
  }
  
	final Hashtable getStore() {
    return store;
  }
  
	final void clearAll() {
    // The key is built before setIdentity changes the slot, so the record of the old slot is the
    // one deleted.
    CryptoUtil.deleteRecord(storageKey(false));
    setIdentity(new String[] {"", ""});
  }
  
	final String[] listEntries() {
    synchronized (store) {
      final Vector keys = listKeys("");
      final String[] entries = new String[keys.size()];
      for (int i = 0x00; i < entries.length; i++) entries[i] = ((String) keys.elementAt(i)).substring(0x14);
      return entries;
    }
  }
	
	protected abstract void onLoad();

	protected abstract void onSave();
	
	/**
	 * Takes the static lock and falls back to 0.
	 */
	public int getInt(final String key) {
    synchronized (PropertyStore.lock) {
      return getInt("" + key, 0x00);
    }
  }
  
	public final int getInt(final String key, final int defaultValue) {
    return CryptoUtil.parseInt(getValue(key), defaultValue);
  }
  
	/**
	 * Copies each entry as stored, first character included, because getString returns the raw
	 * value. The source table is locked by its own listKeys and getString calls.
	 */
	final void copyFrom(final PropertyStore from) {
    synchronized (store) {
      final Vector keys = from.listKeys(null);
      for (int i = 0x00; i < keys.size(); i++) {
        final String key = (String) keys.elementAt(i);
        put(key, from.getString(key));
      }
    }
  }
	
	final void readFrom(final DataStream in) throws IOException {
    synchronized (store) {
      int count = in.readInt();
      // Java evaluates arguments left to right, so the first string read is the key and the second
      // is its value.
      for (int i = 0x00; i < count; i++) put("" + in.readString(), in.readString());
    }
  }
	
	final void writeTo(final DataWriter out, boolean local) throws IOException {
    synchronized (store) {
      Vector keys = listKeys("");
      if (local) {
        final Vector all = keys;
        keys = new Vector();
        for (int i = 0x00; i < all.size(); i++) {
          String key = (String) all.elementAt(i);
          String value = getString(key);
          if (value != null && value.startsWith("")) keys.addElement(key);
        }
      }
      out.writeInt(keys.size());
      for (int i = 0x00; i < keys.size(); i++) {
        String key = (String) keys.elementAt(i);
        // Keys are written with their first 9 characters removed.
        out.writeString(key.substring(0x09));
        out.writeString(getString(key));
      }
    }
  }
	
	public final void putInt(final String key, final int value, final boolean sender) {
    putString(key, "" + value, false);
  }
  
	final void put(final String key, final String value) {
    synchronized (store) {
      // A null value removes the key, so getString then returns null for it.
      if (value == null) store.remove(key); else store.put(key, value);
    }
  }
  
	public final void putString(final String key, final String value, final boolean local) {
    synchronized (store) {
      final String actual = (value == null)?null:new StringBuilder().append(local?"":"").append(value).toString();
      put("" + key, actual);
    }
  }
	
	public final void putBool(final String key, final boolean value, final boolean local) {
    putString(key, value?"":"", false);
  }
  
	final void setIdentity(final String[] identity) {
    // identity needs at least two elements. The slot falls back to -1 when its text does not
    // parse.
    slot = CryptoUtil.parseInt(identity[0x00], -0x01);
    token = identity[0x01];
  }
  
	public final boolean getBool(final String key, final boolean defaultValue) {
    final String value = getValue(key);
    // A present value gives true only when, after its first character is dropped, it equals that
    // fixed text. The default is used only when the key is absent.
    if (value != null) return "".equals(value);
    return defaultValue;
  }
  
	public byte[] mergeBits(final byte[] fileData) {
    synchronized (PropertyStore.lock) {
      if (bits == null) bits = new byte[PropertyStore.bitsSize.get()];
      // Only bit 0 of each byte survives: the result is the OR of the current and file bits. For
      // example, 0x02 and 0x03 give (0x02&1)|(0x03&1) = 1. File bytes beyond the array length are
      // ignored.
      if (fileData != null) for (int i = 0x00; i < bits.length && i < fileData.length; i++) bits[i] = (byte) (bits[i] & 0x01 | fileData[i] & 0x01);
      return snapshotBits();
    }
  }
	
	public final String getString(final String key) {
    synchronized (store) {
      final String value = (String) store.get(key);
      if (value == null) return null;
      // Returns a new String rather than the stored instance.
      return new String(value);
    }
  }
	
	final boolean restore(final String[] identity) {
    boolean ok = false;
    synchronized (PropertyStore.lock) {
      if (identity != null && CryptoUtil.parseInt(identity[0x00], -0x01) >= 0x00) {
        setIdentity(identity);
        DataStream in = null;
        try {
          in = CryptoUtil.openRecord(storageKey(false));
          // Skips the version int written first by save.
          in.readInt();
          readFrom(in);
          // After the entries comes the flag block: a length, then that many bytes, which are
          // merged into the flags.
          byte[] data = new byte[in.readInt()];
          in.readFully(data);
          mergeBits(data);
        } catch (Exception e) {
        } finally {
          CryptoUtil.closeInput(in);
        }
        // ok is true once the slot is valid, even if the record was missing or failed partway.
        // Entries read before a failure stay in the store.
        ok = true;
      }
      return ok;
    }
  }
	
	public final String getValue(final String key) {
    synchronized (store) {
      String internal = getString("" + key);
      if (internal != null) internal = internal.substring(0x01);
      return internal;
    }
  }
  
	public byte[] snapshotBits() {
    synchronized (PropertyStore.lock) {
      if (bits == null) bits = new byte[PropertyStore.bitsSize.get()];
      // The copy is sized from the current configured size, so callers never get the live array.
      final byte[] copy = new byte[PropertyStore.bitsSize.get()];
      System.arraycopy(bits, 0x00, copy, 0x00, bits.length);
      return copy;
    }
  }
	
	public final String getToken() {
    return (token == null)?null:new String(token);
  }
	
	public final void save() {
    synchronized (PropertyStore.lock) {
      try {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataWriter out = new DataWriter(buffer);
        // The order here (version, entries, flag length, flag bytes) must match what restore
        // reads.
        out.writeInt(PropertyStore.version);
        writeTo(out, false);
        final byte[] data = snapshotBits();
        out.writeInt(data.length);
        out.write(data);
        CryptoUtil.beginWrite();
        CryptoUtil.closeOutput(out);
        // Any failure in the block is swallowed, so a failed save leaves the old record and gives
        // no signal.
        CryptoUtil.writeRecord(storageKey(true), buffer.toByteArray());
      } catch (Exception e) {}
    }
  }
  
	protected final int getSlot() {
    return slot;
  }
	
	/**
	 * Change handler whose onChange does nothing. It only holds the array built by
	 * IntValue.createArray for getTables.
	 */
	final static class Observer implements ChangeHandler {
		private final IntValue[] tables;
    
		public Observer() {
      super();
      tables = IntValue.createArray(0x06, 0x06);
    }
	
		@Override
		public final void onChange(final ChangeEvent e) {
    
    }
	
		final IntValue[] getTables() {
      return tables;
    }
	
	}
	
}
