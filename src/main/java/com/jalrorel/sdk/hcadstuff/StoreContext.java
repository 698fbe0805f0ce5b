/*
 * Runs purchase checks against remote endpoints. init only acts when the network is ready and
 * items or a label load. It then reads the saved list of pending verifiers, starts a thread that
 * loads prices, and starts or wakes a Poller if any verifiers are pending. A Verifier thread
 * checks the item's price signature, sends a verify request and parses a transaction id and url.
 * It then adds itself to pending, saves the list, registers the listener and opens the url. The
 * Poller repeatedly calls isActive on each pending verifier and removes those that return true.
 * The pending vector, guarded by its own monitor, is the state shared by all these threads.
 */
package com.jalrorel.sdk.hcadstuff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

final class StoreContext extends Items.ItemList implements Runnable {
	/**
	 * Record read by init and written by saveVerifiers.
	 */
	private static final String storagePath = new String(new byte[] {});
	private static final byte[] saltA = new byte[] {};
	private static final byte[] saltB = new byte[] {};
  private static final String urlVerify = new String(new byte[] {});
  private static final String urlCheck = new String(new byte[] {});
  private static final String urlItems = new String(new byte[] {});
  private static final Object sharedLock = new Object();

	/**
	 * Carries an error code and a fatal flag. isActive treats a fatal error as finished and a
	 * non-fatal one as worth retrying.
	 */
	static final class StoreException extends Exception {
		
		private int code;
		private boolean fatal;
		
		public StoreException(final int error, final boolean fatal) {
			super();
      // These defaults are overwritten at once by the arguments.
      this.code = -0x01;
      this.fatal = false;
      this.code = error;
      this.fatal = fatal;
		}
		
		public final int getCode() {
      return code;
    }
		
		public final boolean isFatal() {
      return fatal;
    }
		
	}
	
	// Rechecks pending verifiers, doubling the pause up to a limit.
	final class Poller extends Thread {
		private StoreContext owner;
		private long delay;
		private boolean woken;

		private Poller() {
			super();
			this.owner = StoreContext.this;
			this.delay = 0x00;
			this.woken = false;
		}

		/**
		 * Resets the pause to 4000 ms. The wait loop sees woken after its current 4-second sleep
		 * and starts a new pass immediately.
		 */
		public final void wake() {
			this.delay = 0x0FA0;
			this.woken = true;
		}

		@Override
		public final void run() {
			// Holds the class-wide lock for the whole run, so only one Poller polls at a time
			// across all contexts.
			synchronized (StoreContext.sharedLock) {
				CryptoUtil.sleep(0x1E);
				this.delay = 0x0FA0;
				polling: while (!Network.isStopped()) {
					synchronized (owner.pending) {
						if (owner.pending.size() == 0) {
							// Clears the owner's field only if it still points here, so that init
							// creates a fresh Poller next time.
							if (owner.poller == this) owner.poller = null;
							return;
						}
					}
					int i = 0x00;
					// i advances only when a verifier stays. A removal shifts the next element
					// into slot i, and every check is followed by a 500 ms pause.
					while (i < owner.pending.size()) {
						Verifier verifier = null;
						try {
							verifier = owner.pending.elementAt(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (verifier != null && verifier.isActive()) {
							synchronized (owner.pending) {
								owner.pending.removeElement(verifier);
								owner.saveVerifiers();
							}
						} else {
							i++;
						}
						CryptoUtil.sleep(0x01F4);
					}
					final long start = System.currentTimeMillis();
					// Waits out delay in 4000 ms sleeps. Math.abs keeps a backward clock jump from
					// ending the wait early.
					while (Math.abs(System.currentTimeMillis() - start) < delay) {
						CryptoUtil.sleep(0xFA0);
						if (woken) {
							woken = false;
							continue polling;
						}
					}
					// Doubles the pause after each pass: 4000, 8000, 16000 up to 256000 ms, then
					// it is capped at 300000 ms.
					if (delay < 300000L) delay = Math.min(delay << 0x01, 300000L);
				}
			}
		}
	}
	
	/**
	 * One purchase attempt. Its id, targetUrl, itemId and stamp are the fields saveVerifiers
	 * persists, and run performs the whole check.
	 */
	final class Verifier extends Thread {
		public long id;
		public String targetUrl;
		public int itemId;
		public long stamp;
		private String statusKey;
		private String signKey;

		public Verifier() {
			super();
			this.id = -0x01;
			this.targetUrl = null;
			this.itemId = -0x01;
			this.stamp = -0x01;
			this.statusKey = null;
			this.signKey = null;
		}
		
		/**
		 * Returns null when any step throws. A login or password shorter than three characters
		 * becomes an empty string. signKey is computed once, from id and saltB, and only after id
		 * is zero or more.
		 */
		private final String send(final String url) {
			String response = null;
			try {
				final String name = CryptoUtil.getLogin();
        final String user = (name == null || name.length() < 0x03)?"":CryptoUtil.encode(name);
        final AccountSession session = Device.getSession();
        String secret = null;
        if (session == null) secret = null; else secret = session.getPassword();
        final String pass = (secret == null || secret.length() < 0x03)?"":CryptoUtil.encode(secret);
        if (signKey == null && id >= 0x00) signKey = CryptoUtil.hash("" + id + new String(saltB));
				response = CryptoUtil.buildRequest(url, new String[] {}, new String[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		/**
		 * Prints the error's label and code, then throws a fatal StoreException. The code is
		 * parsed with 999 as the fallback.
		 */
		private static void throwError(final XmlParser parser) throws StoreException {
			final String label = parser.getAttributeValue((String) null, "");
      final String item = parser.getAttributeValue((String) null, "code");
      System.out.println("" + label + "/" + item + "'");
      throw new StoreException(CryptoUtil.parseInt(item, 0x03E7), true);
		}
		
		/**
		 * Returns true only when both an id of zero or more and a url longer than one character
		 * were found. An error tag throws a fatal exception, and a parse failure such as a bad
		 * number gives false.
		 */
		private final synchronized boolean parseVerify(final byte[] xml) throws StoreException {
			boolean ok = false; {
				try {
					final XmlParser reader = new XmlParser();
					reader.setInput(new ByteArrayInputStream(xml), (String) null);
					boolean haveToken = false;
          boolean haveUrl = false;
					while (true) {
						final int event = reader.next();
            if (event == 0x01) break;
            final String tag = reader.getName();
            // Event 1 ends the loop. Only event 2 tags are examined, and "transaction" tags are
            // skipped.
            if (event != 0x02 || "transaction".equals(tag)) continue;
            if ("".equals(tag)) {
              id = Long.parseLong(reader.nextText());
              if (id >= 0x00) haveToken = true;
              continue;
            }
            if ("url".equals(tag)) {
              targetUrl = reader.nextText();
              if (targetUrl != null && targetUrl.length() > 0x01) {
                targetUrl = targetUrl.trim();
                haveUrl = true;
                continue;
              }
              continue;
            }
            if ("error".equals(tag)) throwError(reader);
					}
					if (!haveToken || !haveUrl) return false;
					return true;
				} catch (StoreException e0) {
					throw e0;
				} catch (Throwable e1) {
					e1.printStackTrace();
          ok = false;
				}
			}
			return ok;
		}
		
		/**
		 * If the item has no price text, prices are loaded once and the lookup is retried; still
		 * none counts as valid. A present text must pass the signature check or nothing is sent.
		 * Failures report code 101 (empty response), 102 (bad reply) or 103 (anything else).
		 */
		private final synchronized void verifyAndPersist() {
      boolean valid = false;
      
      try {
        valid = false;
        try {
          CryptoUtil.sleep(0x1E);
          String checksum = getText(indexOfItem("" + itemId));
          if (checksum == null) {
            loadPrices();
            checksum = getText(indexOfItem("" + itemId));
          }
          if (checksum != null) {
            final String digest = CryptoUtil.digest(TextDecoder.decodeString(TextDecoder.PRICE_DIGEST), "", checksum);
            if (CryptoUtil.verify(TextDecoder.decodeKey(TextDecoder.PRICE_KEY), digest, TextDecoder.decodeString(TextDecoder.PRICE_SIGNATURE), TextDecoder.decodeString(TextDecoder.PRICE_SCHEME))) valid = true;
          } else {
            valid = true;
          }
          if (valid) {
            String response = null;
            response = send(TextDecoder.resolveUrl("", urlVerify));
            if (response == null || response.length() < 0x02) throw new StoreException(0x65, false);
            if (!parseVerify(CryptoUtil.fetch(response, "", (byte[]) null))) throw new StoreException(0x66, false);
            synchronized (pending) {
              // The verifier is queued and saved before the url opens, so the Poller can check it
              // even after a restart.
              pending.addElement(this);
              saveVerifiers();
            }
            Registry.register(listener);
            CryptoUtil.openUrl(targetUrl);
          }
        } catch (StoreException e0) {
          Analytics.report(0x03, itemId, -0x01, -0x01, 0x0A, e0.getCode());
          return;
        } catch (Throwable e1) {
          e1.printStackTrace();
          Analytics.report(0x03, itemId, -0x01, -0x01, 0x0A, 0x67);
          return;
        }
      } finally {
        // Runs on every exit path, so current is always cleared when it still points here.
        CryptoUtil.release(transaction);
        if (current == this) current = null;
      }
    }
    
		private final synchronized boolean parseStatus(final byte[] xml) throws StoreException {
			boolean ok = false; {
				try {
					final XmlParser reader = new XmlParser();
					reader.setInput(new ByteArrayInputStream(xml), (String) null);
					ok = false;
					while (true) {
						final int event = reader.next();
            if (event == 0x01) break;
            final String tag = reader.getName();
            if (event == 0x02) {
              if ("status".equals(tag)) {
                final String value = reader.getAttributeValue((String) null, "value");
                if (value != null && value.length() > 0x00) {
                  // statusKey is computed once, from id and saltA. A status value matches only if
                  // it equals that key.
                  if (statusKey == null) statusKey = CryptoUtil.hash("" + id + new String(saltA));
                  if (value.equals(statusKey)) ok = true;
                }
              } else if ("error".equals(tag)) throwError(reader);
            }
          }
					return ok;
				} catch (StoreException e0) {
					throw e0;
				} catch (Throwable e1) {
					e1.printStackTrace();
          ok = false;
				}
			}
			return ok;
		}
		
		// True once the purchase is confirmed or the server reported an error.
		public final synchronized boolean isActive() {
      // Fatal errors return this true so the Poller drops the verifier. Non-fatal errors and any
      // other exception return false to keep it pending, and code 2 is not reported.
      final boolean active = true;
      boolean ok = false;
      
      try {
        String response = null;
        response = send(TextDecoder.resolveUrl("", urlCheck));
        if (response == null || response.length() < 0x02) throw new StoreException(0x6F, false);
        ok = parseStatus(CryptoUtil.fetch(response, "", (byte[]) null));
        if (ok) {
          Analytics.report(0x00, itemId, -0x01, -0x01, 0x0A, -0x01);
          return true;
        }
      } catch (StoreException e0) {
        if (e0.getCode() != 0x02) Analytics.report(0x03, itemId, -0x01, -0x01, 0x0A, e0.getCode());
        return !e0.isFatal() ? false : active;
      } catch (Throwable e1) {}
      return false;
    }
		
		@Override
		public final synchronized void run() {
      verifyAndPersist();
    }

    @Override
    public final String toString() {
      return super.toString();
    }

  }

  /**
   * Verifiers awaiting confirmation. Callers lock on this vector before changing it, and each
   * change is followed by saveVerifiers.
   */
  private final Vector<Verifier> pending;
  /**
   * Cleared by verifyAndPersist when the finishing verifier is still the current one.
   */
  private Verifier current;
  
  private Poller poller;

  /**
   * Price strings keyed by the ids that getText reads from item values.
   */
  private final Hashtable<Integer, String> prices;
  
  private Transaction transaction;
  private final AppHost.ActivityListener listener;
  
  public StoreContext() {
    super();
    pending = new Vector<Verifier>();
    current = null;
    poller = null;
    prices = new Hashtable<Integer, String>();
    transaction = null;
    listener = new StoreListenerAdapter(this);
  }
  
  @Override
  public final void init() {
    if (Network.isReady()) {
      // Both loads run every time, because each result is stored before the test.
      final boolean hasItems = loadItems("");
      final boolean hasLabel = setLabel("");
      if (hasItems || hasLabel) {
        synchronized (pending) {
          pending.clear();
          try {
            // Layout: a count, then for each verifier its id, url, itemId as an IntValue and
            // stamp, matching saveVerifiers. A read failure keeps the verifiers read so far.
            DataStream in = CryptoUtil.openRecord(storagePath);
            int count = in.readInt();
            for (int i = 0x00; i < count; i++) {
              final Verifier verifier = new Verifier();
              verifier.id = in.readLong();
              verifier.targetUrl = in.readString();
              verifier.itemId = in.readTable().get();
              verifier.stamp = in.readLong();
              pending.addElement(verifier);
            }
            CryptoUtil.closeInput(in);
          } catch (Exception e) {}
        }
        // Prices load on a separate thread through run.
        new Thread(this).start();
        Thread.yield();
        // A Poller is started or woken only when something is pending.
        if (pending.size() > 0) synchronized (pending) {
          if (poller == null) {
            poller = new Poller();
            poller.start();
            Thread.yield();
          } else {
            poller.wake();
          }
        }
      }
    }
  }

  private final void saveVerifiers() {
    synchronized (pending) {
      try {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataWriter out = new DataWriter(buffer);
        out.writeInt(pending.size());
        for (int i = 0x00; i < pending.size(); i++) {
          final Verifier verifier = pending.elementAt(i);
          out.writeLong(verifier.id);
          out.writeString(verifier.targetUrl);
          new IntValue(verifier.itemId).writeTo(out);
          out.writeLong(verifier.stamp);
        }
        CryptoUtil.closeOutput(out);
        CryptoUtil.writeRecord(storagePath, buffer.toByteArray());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A throwaway Verifier is used only for its send. Only items with an id of zero or more and a
   * non-empty price_str are stored. Error tags are printed, and any exception leaves the prices
   * partly filled.
   */
  private final synchronized void loadPrices() {
    try {
      final Verifier connector = new Verifier();
      final byte[] xml = CryptoUtil.fetch(connector.send(TextDecoder.resolveUrl("", urlItems)), "", (byte[]) null);
      final XmlParser reader = new XmlParser();
      reader.setInput(new ByteArrayInputStream(xml), (String) null);
      while (true) {
        final int event = reader.next();
        if (event == 0x01) break;
        final String tag = reader.getName();
        if (event != 0x02 || "price".equals(tag)) continue;
        if ("item".equals(tag)) {
          final int id = CryptoUtil.parseInt(reader.getAttributeValue((String) null, ""), -0x01);
          final String price = reader.getAttributeValue((String) null, "price_str");
          if (id >= 0x00 && price != null && price.length() > 0x00) prices.put(id, price);
        } else if ("error".equals(tag)) {
          final String label = reader.getAttributeValue((String) null, "");
          final String item = reader.getAttributeValue((String) null, "code");
          System.out.println("" + label + "/" + item + "'");
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void release() {
    Registry.unregister(listener);
  }
  
  @Override
  public final String describe() {
    return new String(new byte[] {});
  }
  
  @Override
  public final String getText(final int id) {
    // The item's value is parsed as a price id and looked up in prices. The result is null for an
    // unknown item, a negative id or a missing price.
    if (hasItem(id)) {
      final int price = CryptoUtil.parseInt(getValue(id), -0x01);
      if (price >= 0x00) return prices.get(price);
    }
    return null;
  }
  
  @Override
  protected final boolean loadItems(final String key) {
    boolean ok = false;
    if (super.loadItems(key)) {
      // Keeps only entries that parse to zero or more and nulls the rest. If none remain, items
      // becomes null and the method returns false.
      for (int i = 0x00; i < items.length; i++) if (items[i] != null && CryptoUtil.parseInt(items[i], -0x01) >= 0x00) ok = true; else items[i] = null;
      if (!ok) items = null;
    }
    return ok;
  }
  
  @Override
  protected final boolean setLabel(final String key) {
    boolean ok = false;
    // The label is kept only when it parses to zero or more; otherwise it becomes null.
    if (super.setLabel(key)) if (CryptoUtil.parseInt(label, -0x01) >= 0x00) ok = true; else label = null;
    return ok;
  }
  
  /**
   * Thread body started by init to fill prices.
   */
  @Override
  public final void run() {
    loadPrices();
  }

}
