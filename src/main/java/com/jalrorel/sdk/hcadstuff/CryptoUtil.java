package com.jalrorel.sdk.hcadstuff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;
import java.util.Vector;

/**
 * The SDK's helpers: text and number parsing, record storage on the app's private files,
 * digests, http requests, blocking dialogs and the purchase and network locks.
 */
public final class CryptoUtil {

	static final String TAG = "sdk";

	/** Config key of the SDK's table; hidden. */
	static final String configKey = new String(new byte[]{});

	private static final Random random = new Random();
	private static final Object transactionLock = new Object();
	private static Transaction transaction = null;

	/** Text encoding of bytes in the stored data. */
	public static final class Codec extends com.jalrorel.sdk.hcadstuff.Codec {
	}

	/** Text encoding of bytes sent to the server. */
	public static final class ByteCodec extends com.jalrorel.sdk.hcadstuff.Codec {
	}

	/** Digest output as text. */
	public static final class Digest {
		public static String hex(byte[] data) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < data.length; i++) {
				sb.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
			}
			return sb.toString();
		}
	}

	private CryptoUtil() {
	}

	// ---- text and numbers

	/** Splits at each separator, keeping empty fields. */
	public static String[] split(String text, char separator) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.addElement(text.substring(start, i));
			start = i + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Replaces every occurrence; an empty pattern leaves the text as it is. */
	public static String replace(String text, String pattern, String replacement) {
		if (text == null || pattern == null || pattern.length() == 0) return text;
		return text.replace(pattern, replacement == null ? "" : replacement);
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String text, long defaultValue) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Bytes as text (UTF-8). */
	public static String decode(byte[] data, boolean utf) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static String decodeBytes(byte[] data, boolean utf) {
		return decode(data, utf);
	}

	/** Text as bytes (UTF-8). */
	public static byte[] encode(String text, boolean utf) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Text in the encoding of the server's parameters. */
	public static String encode(String text) {
		return new String(ByteCodec.encode(encode(text, true)));
	}

	/** A random number from min to max. */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static int combine(int a, int b) {
		return a * 31 + b;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- streams

	public static void close(Object stream) {
		try {
			if (stream instanceof Closeable) ((Closeable) stream).close();
		} catch (Exception e) {
		}
	}

	public static void closeQuietly(Object stream) {
		close(stream);
	}

	public static void closeInput(InputStream in) {
		close(in);
	}

	public static void closeOutput(OutputStream out) {
		close(out);
	}

	public static void closeStream(InputStream in) {
		close(in);
	}

	// ---- record storage on the app's private files

	private static File recordFile(String name) {
		return new File(AppHost.activity.getFilesDir(), "rec_" + name.replace('/', '_'));
	}

	public static DataStream openRecord(String name) throws java.io.IOException {
		return new DataStream(new FileInputStream(recordFile(name)));
	}

	public static DataStream openStream(String name) throws java.io.IOException {
		return openRecord(name);
	}

	public static void writeRecord(String name, byte[] data) throws java.io.IOException {
		FileOutputStream out = new FileOutputStream(recordFile(name));
		try {
			out.write(data);
		} finally {
			close(out);
		}
	}

	public static void deleteRecord(String name) {
		recordFile(name).delete();
	}

	/** Writes are whole-file replacements, so there is nothing to prepare. */
	public static void beginWrite() {
	}

	// ---- digests and ciphers

	public static byte[] digest(String text, boolean utf) {
		try {
			return MessageDigest.getInstance("MD5").digest(encode(text, utf));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Hex digest, with the named algorithm, of the prefix and text. */
	public static String digest(String algorithm, String prefix, String text) throws Exception {
		return Digest.hex(MessageDigest.getInstance(algorithm).digest(encode(prefix + text, true)));
	}

	public static String hash(String text) {
		return Digest.hex(digest(text, true));
	}

	/** Checks a Base64 signature of the data with a Base64 X.509 public key. */
	public static boolean verify(String key, String data, String signature, String scheme) {
		try {
			Signature s = Signature.getInstance(scheme);
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Codec.decode(key))));
			s.update(encode(data, true));
			return s.verify(Codec.decode(signature));
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] pad = digest(key, true);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ pad[i % pad.length]);
		return out;
	}

	public static byte[] encrypt(String text, String key) {
		return xor(encode(text, true), key);
	}

	public static String decrypt(byte[] data, String key) {
		return decode(xor(data, key), true);
	}

	/** The key of the SMS catalogue's slots. */
	public static String getKey() {
		return Registry.publicKey();
	}

	/** A catalogue slot: Base64 text, enciphered with the key, fields separated by '|'. */
	public static String[] decodeSlot(String text, String key) {
		try {
			return split(decrypt(Codec.decode(text), key), '|');
		} catch (Exception e) {
			return null;
		}
	}

	// ---- http

	public static String buildUrl(String url, String[] names, String[] values) {
		StringBuilder sb = new StringBuilder(url);
		for (int i = 0; i < names.length && i < values.length; i++) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(names[i]).append('=').append(urlEncode(values[i]));
		}
		return sb.toString();
	}

	public static String buildRequest(String url, String[] names, String[] values) {
		return buildUrl(url, names, values);
	}

	/** Sends the request (POST when there is data) and returns the body. */
	public static byte[] httpRequest(String url, String method, byte[] post) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			c.setRequestMethod(post != null ? "POST" : "GET");
			if (post != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(post);
				close(out);
			}
			InputStream in = c.getInputStream();
			try {
				return new DataStream(in).readAll();
			} finally {
				close(in);
			}
		} finally {
			c.disconnect();
		}
	}

	public static byte[] fetch(String url, String method, byte[] post) throws java.io.IOException {
		return httpRequest(url, method, post);
	}

	public static byte[] download(String url, String method, byte[] post) throws java.io.IOException {
		return httpRequest(url, method, post);
	}

	public static void openUrl(String url) {
		openUrl(url, false);
	}

	public static void openUrl(String url, boolean external) {
		try {
			AppHost.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openBrowser(String url) {
		openUrl(url, true);
	}

	// ---- events

	public static void logEvent(String message) {
		Log.i(TAG, message);
	}

	public static void trackEvent(String name, String data) {
		Log.i(TAG, name + ": " + data);
	}

	public static void post(String message) {
		logEvent(message);
	}

	public static void onRequestDone() {
		logEvent("request done");
	}

	// ---- environment

	public static String getAppProperty(String key) {
		return Network.getHost().getProperty(key);
	}

	public static String getFlags() {
		return Build.TAGS == null ? "" : Build.TAGS;
	}

	public static String getDeviceId() {
		return Registry.getDeviceId();
	}

	public static String getLogin() {
		AccountSession session = SessionHolder.currentSession();
		return session == null ? null : session.getLogin();
	}

	/** Loads the SDK's config before the first request. */
	public static void prepare() {
		TextDecoder.load(null, false);
	}

	/** True while the SDK runs. */
	public static boolean process() {
		return Network.isStarted();
	}

	/** Ends the game: the running activity finishes. */
	public static void release(ReleaseHandle handle) {
		if (AppHost.activity != null) AppHost.activity.finish();
	}

	// ---- locks and answers

	/** One purchase at a time: waits for the one before to end. */
	public static Transaction beginTransaction() {
		synchronized (transactionLock) {
			while (transaction != null) {
				try {
					transactionLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			transaction = new Transaction();
			return transaction;
		}
	}

	public static void endTransaction(Transaction t) {
		synchronized (transactionLock) {
			if (t != null && t == transaction) {
				transaction = null;
				transactionLock.notifyAll();
			}
		}
	}

	public static void release(Transaction t) {
		endTransaction(t);
	}

	public static NetworkLock acquireLock() {
		return NetworkLock.acquire();
	}

	public static void releaseLock(NetworkLock lock) {
		if (lock != null) lock.release();
	}

	public static Object awaitResult(DeferredResult result) {
		return result.await(-1);
	}

	public static void dispatch(ResultSink sink, Object value) {
		EventTask.post(new EventTask(value, sink));
	}

	// ---- dialogs

	/** Called around the SDK's forms; the forms are dialogs over the game, so nothing else is held back. */
	public static void setModal(boolean on) {
	}

	public static void showAlert(String title, String message, String button) {
		Registry.showConfirmDialog(title, message, button, null);
	}

	public static boolean showConfirm(String title, String message, String ok, String cancel) {
		return Registry.showConfirmDialog(title, message, ok, cancel);
	}

	/**
	 * Shows the choices as a list with the two buttons and waits: a picked choice gives its
	 * index, the positive button 1, the negative button or cancelling -1.
	 */
	public static int showChoice(final String title, final String message, final String[] choices, final String ok, final String cancel) {
		final DeferredResult answer = new DeferredResult();
		AppHost.activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AppHost.activity).setTitle(title);
				if (choices.length > 0) {
					builder.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							answer.complete(Integer.valueOf(which));
						}
					});
				} else {
					builder.setMessage(message);
				}
				DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						answer.complete(Integer.valueOf(which == DialogInterface.BUTTON_POSITIVE ? 1 : -1));
					}
				};
				builder.setPositiveButton(ok, buttons).setNegativeButton(cancel, buttons);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						answer.complete(Integer.valueOf(-1));
					}
				});
				builder.show();
			}
		});
		return ((Integer) answer.await(-1)).intValue();
	}
}
