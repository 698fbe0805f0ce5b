package com.jalrorel.sdk.hcadstuff;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

/**
 * Shared static state and helpers: device identification, a small obfuscated
 * key-value store, asset lookup, dialogs and toasts run on the UI thread, and
 * activity listener registration.
 *
 * <p>Instances are only used as commands posted to the UI thread.</p>
 *
 * @see GameSurface
 * @see InputHandler
 */
public final class Registry implements Runnable {
    public static GameSurface surface;
    public static BaseView primaryView;
    public static BaseView secondaryView;
    public static InputHandler inputHandler;
    public static AssetLoader assetLoader;

    public static final String textConstant = new String(new byte[]{});

    public static boolean enabled = false;

    public static Class<? extends Object> hostClass = null;
    public static AppProperties properties = null;
    public static byte[] buffer = null;

    public static int mode = -1;

    /** Static options for bitmap decoding operations */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /** Cached device identifier string */
    private static String deviceId = null;

    /** File name for the persisted generated identifier */
    private static final String idFileName = new String(new byte[]{});
    /** Directory on external storage holding the stored files */
    private static final String dirName = new String(new byte[]{});
    /** Base file name of the key-value store; also used as its lock */
    private static final byte[] storeName = new byte[]{};
    /** Values equal to this marker are dropped when the store is written */
    public static final String removedValueMarker = new String(new byte[]{});

    /** Singleton dialog listener instance */
    private static final DialogListener dialogListener = new DialogListener();

    /** Currently displayed dialog instance */
    private static volatile Dialog activeDialog = null;
    /** Whether the last dialog was closed with the positive button */
    private static volatile boolean dialogResult = false;

    private static final byte[] fallbackBytes = new byte[]{};
    private static final byte[] primaryBytes = new byte[]{};
    private static final byte[] overrideBytes = new byte[]{};

    /** Prefix tried first when resolving asset paths */
    private static String assetPrefix = new String("");
    /** Resource finder instance for asset discovery */
    private static ResourceFinder resourceFinder = null;

    public static Object sharedState = null;

    /** The registry's instance */
    private static final Registry instance = new Registry(-1, null);
    /** Pending request slots, -1 when free; keyed by the account's config */
    private static final IntValue[] entries = IntValue.createArray(3, -1);

    /** Registered activity listeners */
    private static final Vector<AppHost.ActivityListener> listeners = new Vector<AppHost.ActivityListener>();
    /** Second set of registered activity listeners */
    private static final Set<AppHost.ActivityListener> persistentListeners = new LinkedHashSet<AppHost.ActivityListener>();

    /**
     * Click and key listener for the dialogs shown by this class.
     */
    public static final class DialogListener
            implements
            DialogInterface.OnClickListener,
            DialogInterface.OnKeyListener {
        protected DialogListener() {
        }

        /**
         * Handles clicks on dialog buttons (positive/negative).
         * Sets the dialog result based on which button was clicked.
         * 
         * @param dialog The dialog instance that was interacted with
         * @param which Identifier of the button that was clicked
         */
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialogResult = which == DialogInterface.BUTTON_POSITIVE;
            activeDialog = null;
        }

        /**
         * Consumes all key events on displayed dialogs.
         * 
         * @param dialog The dialog instance receiving the key event
         * @param keyCode The Android key code of the pressed key
         * @param event The key event details
         * @return always true
         */
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            /* consume all key events */
            return true;
        }
    }

    static {
        decodeOptions.inPurgeable = true;
        decodeOptions.inDensity = 0;
        decodeOptions.inPreferredConfig = null;
        decodeOptions.inTargetDensity = 0;
    }

    /**
     * Command parameter for runnable execution.
     * Indicates what operation should be performed when run() is called;
     * reset to -1 once it has run.
     */
    private volatile int command = -1;

    /**
     * Command-specific data parameter.
     * Contains the data needed by the command being executed.
     */
    private Object data = null;

    /**
     * Builds a mirror/rotation matrix for the given transform code.
     *
     * @param transform Transform code, 0 for none
     * @param x Unused
     * @param y Unused
     * @return the transform matrix
     */
    public static final Matrix createTransformMatrix(int transform, int x, int y) {
        Matrix matrix = new Matrix();
        matrix.reset();
        if (transform != 0) {
            if (transform == 2 || transform == 7 || transform == 1
                    || transform == 4)
                matrix.preScale(-1.0F, 1.0F, 0, 0);
            if (transform == 5 || transform == 7)
                matrix.postRotate(90.0F, 0, 0);
            else if (transform == 3 || transform == 1)
                matrix.postRotate(180.0F, 0, 0);
            else if (transform == 6 || transform == 4)
                matrix.postRotate(270.0F, 0, 0);
        }
        return matrix;
    }

    /**
     * Shows a dialog on the UI thread and blocks until it is closed.
     * A dialog still open is dismissed first.
     *
     * @param title Dialog title, or null
     * @param message HTML message, or null
     * @param positiveLabel Positive button label, or null
     * @param negativeLabel Negative button label, or null
     * @return true if the positive button was pressed
     */
    public static final boolean showConfirmDialog(String title,
            String message, String positiveLabel, String negativeLabel) {
        if (activeDialog != null) {
            sendCommand(1, null);
            while (activeDialog != null)
                SystemClock.sleep(30);
        }
        sendCommand(0, new String[]{title, message, positiveLabel,
                negativeLabel});
        while (activeDialog != null)
            SystemClock.sleep(30);
        return dialogResult;
    }

    /**
     * Private constructor for command execution flow.
     * Creates a new Registry instance configured for command execution.
     * 
     * @param cmd Command identifier for the operation to perform
     * @param data Command-specific data needed for execution
     */
    private Registry(int cmd, Object data) {
        this.command = cmd;
        this.data = data;
    }

    /**
     * Posts a command to the UI thread and blocks until it has run.
     * 
     * @param cmd Command identifier for the operation
     * @param data Command-specific data
     * @return Registry instance that was used for command execution
     */
    private static final Registry sendCommand(int cmd, Object data) {
        Registry r = postCommand(cmd, data, true);

        while (r.command != -1)
            SystemClock.sleep(30);

        return r;
    }

    /**
     * Posts a command to the UI thread without waiting for it.
     * 
     * @param cmd Command identifier for the operation
     * @param data Command-specific data
     * @param async Unused
     * @return Registry instance used for the command
     */
    private static final Registry postCommand(int cmd, Object data,
            boolean async) {
        final Registry r = new Registry(cmd, data);
        AppHost.activity.runOnUiThread(r);
        Thread.yield();
        return r;
    }

    /**
     * @return the registry's instance
     */
    public static final Registry getInstance() {
        return instance;
    }

    /**
     * @return the pending request slots
     */
    public final IntValue[] getEntries() {
        return entries;
    }

    /** Same as addListener */
    public static final void register(final AppHost.ActivityListener listener) {
        addListener(listener);
    }

    /** Same as removeListener */
    public static final void unregister(final AppHost.ActivityListener listener) {
        removeListener(listener);
    }

    /** Same as openAsset */
    public static InputStream openStream(String path) {
        return openAsset(path);
    }

    /** Same as resolveOverrideValue */
    public static final String publicKey() {
        return resolveOverrideValue();
    }

    /**
     * Returns the current input handler instance used for processing user interactions.
     * 
     * @return Current InputHandler instance
     */
    public static final InputHandler getInputHandler() {
        return inputHandler;
    }

    /**
     * Obfuscates data with a rolling XOR and encodes the result as text.
     * 
     * @param data The byte array to encode
     * @return Encoded text
     */
    private static String encodeStore(byte[] data) {
        final byte[] b = new byte[data.length];
        byte last = 49;

        for (int i = 0; i < data.length; i++) {
            last ^= data[i];
            b[i] = last;
        }

        return String.valueOf(CryptoUtil.Codec.encode(b));
    }

    /**
     * Allocates a direct integer buffer optimized for native code interop.
     * The buffer is configured with native byte ordering.
     * 
     * @param intCount Number of integers the buffer should hold
     * @return IntBuffer ready for use with native operations
     */
    public static final IntBuffer allocateIntBuffer(int intCount) {
        ByteBuffer a = ByteBuffer.allocateDirect(intCount << 2);
        a.order(ByteOrder.nativeOrder());
        return a.asIntBuffer();
    }

    /**
     * Reads the obfuscated key-value store from external storage and, if
     * updates are given, merges them in and writes the store back.
     * 
     * @param mode Unused
     * @param updates Key-value pairs to store; values equal to the removed
     *            value marker are not written
     * @return Stored key-value pairs merged with the updates
     */
    public static final Hashtable<String, String> syncStore(int mode,
            Hashtable<String, String> updates) {
        synchronized (storeName) {
            final Hashtable<String, String> t = new Hashtable<String, String>();
            RandomAccessFile f = null;
            try {
                File file = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + File.separatorChar + dirName, new String(storeName)
                        + '0');
                if (file.exists()) {
                    try {
                        f = new RandomAccessFile(file, "rw");
                        int i = f.readInt();

                        if (i < 1048576) {
                            byte[] b = decodeStore(f.readUTF());
                            DataInputStream dIn = new DataInputStream(
                                    new ByteArrayInputStream(b));
                            try {
                                while (true)
                                    t.put(dIn.readUTF(), dIn.readUTF());
                            } catch (Exception e) {
                            } finally {
                                CryptoUtil.close(dIn);
                                dIn = null;
                                b = null;
                            }
                        }
                    } catch (Exception exception) {
                    }
                }

                if (updates != null && updates.size() > 0) {
                    t.putAll(updates);

                    final ByteArrayOutputStream o = new ByteArrayOutputStream();
                    final DataOutputStream dOut = new DataOutputStream(o);
                    Enumeration<String> keys = t.keys();
                    while (keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        String s = t.get(key);
                        if (removedValueMarker.equals(s)) {
                            /* entries holding the marker are dropped */
                            continue;
                        } else
                            dOut.writeUTF(key);
                        dOut.writeUTF(s);
                    }

                    final byte[] b = o.toByteArray();
                    CryptoUtil.close(dOut);

                    try {
                        if (f == null) {
                            final File parent = file.getParentFile();
                            if (parent != null && !parent.exists())
                                parent.mkdirs();
                            if (!file.exists())
                                file.createNewFile();
                            f = new RandomAccessFile(file, "rw");
                        } else
                            f.seek(0);
                        f.writeInt(b.length);
                        f.writeUTF(encodeStore(b));

                        /* always truncate file size */
                        f.setLength(f.getFilePointer());
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception exception) {
            } finally {
                if (f != null) {
                    try {
                        f.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            return t;
        }
    }

    /**
     * Registers an activity listener.
     * 
     * @param listener The activity listener to register
     */
    public static final void addListener(final AppHost.ActivityListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Displays a message through a Toast on the UI thread.
     * 
     * @param message The text message to display
     * @param longPeriod Unused; the long duration is always used
     */
    public static final void showToast(final String message,
            final boolean longPeriod) {
        Registry
                .postCommand(
                        2,
                        new Object[]{
                                /* args */
                                message,
                                /* period */
                                new Integer(Toast.LENGTH_LONG)
                        }, true);
    }

    /**
     * Checks if the application has been granted a specific system permission.
     * Queries the package manager to determine permission status.
     * 
     * @param permissionName Full qualified permission name (e.g., "android.permission.INTERNET")
     * @return true if permission granted, false otherwise
     */
    public static final boolean hasPermission(String permissionName) {
        boolean granted = false;

        try {
            granted = AppHost.activity.getPackageManager()
                    .checkPermission(permissionName,
                            AppHost.activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            // Permission check failed
        }

        return granted;
    }

    /**
     * Opens an asset stream, trying the prefixed path first and then the
     * plain one.
     * 
     * @param originalPath The asset path as specified in code
     * @return InputStream for reading the asset, or null if not found
     */
    public static InputStream openAsset(String originalPath) {
        InputStream result = null;
        String resolvedPath = originalPath;

        // Remove leading slash if present
        if (resolvedPath.charAt(0) == '/')
            resolvedPath = resolvedPath.substring(1);

        // Generate possible paths (prefixed and non-prefixed)
        final String[] possiblePaths = assetPrefix.length() == 0 ? new String[]{
                /* available paths */
                resolvedPath}
                : new String[]{
                        /* available paths */
                        assetPrefix + resolvedPath, resolvedPath};

        if (resourceFinder == null)
            resourceFinder = ResourceFinder.create();

        for (int i = 0; i < possiblePaths.length; i++) {
            try {
                final boolean isEncrypted = resourceFinder
                        .exists(possiblePaths[i]);

                result = AssetLoader.openDecryptedAsset(possiblePaths[i],
                        isEncrypted);
                if (result != null) {
                    break;
                }
            } catch (final Exception e) {
            }
        }

        return result;
    }

    /**
     * Returns a device identifier: the telephony device ID, else the Android
     * ID, else a generated identifier persisted on external storage.
     * The value is cached after first successful retrieval.
     * 
     * @return device identifier string, or null
     */
    public static final String getDeviceId() {
        if (deviceId == null) {
            try {
                deviceId = ((TelephonyManager) AppHost.activity
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            } catch (Exception ignored) {
            }
            if (deviceId == null || deviceId.trim().length() < 2)
                try {
                    deviceId = Settings.Secure.getString(AppHost.activity
                            .getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }
            if (deviceId == null || deviceId.trim().length() < 2
                    || "".equals(deviceId)) {
                try {
                    final File file = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + File.separatorChar + dirName, idFileName);
                    if (!file.exists()) {
                        // Generate new unique identifier if file doesn't exist
                        byte[] b;
                        b = CryptoUtil.encode(UUID.randomUUID().toString(), true);

                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists())
                            parent.mkdirs();
                        if (!file.exists())
                            file.createNewFile();
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            out.write(b);
                            out.flush();
                        } finally {
                            CryptoUtil.close(out);
                        }
                        b = null;
                    }

                    final RandomAccessFile file2 = new RandomAccessFile(file,
                            "r");
                    final byte[] b = new byte[(int) file2.length()];
                    file2.readFully(b);
                    file2.close();

                    deviceId = CryptoUtil.decode(b, true);
                } catch (Exception e) {
                }
            }
        }

        if (deviceId != null) {
            if (deviceId.trim().length() < 2)
                deviceId = null;
        }

        return deviceId;
    }

    /**
     * Deregisters an activity listener.
     * 
     * @param listener ActivityListener to remove from listeners collection.
     */
    public static final void removeListener(final AppHost.ActivityListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Retrieves the subscriber ID (International Mobile Subscriber Identity)
     * of the SIM card if available.
     * 
     * @return Subscriber ID or null if not accessible
     */
    public static final String getSubscriberId() {
        String subscriberId = null;
        try {
            subscriberId = ((TelephonyManager) AppHost.activity
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
        } catch (final Throwable throwable) {
        }
        if (subscriberId == null || subscriberId.trim().length() < 2)
            return null;
        return subscriberId;
    }

    /**
     * Adds a listener to the persistent listener set.
     * 
     * @param listener ActivityListener instance to add.
     */
    public static final void addPersistentListener(
            final AppHost.ActivityListener listener) {
        persistentListeners.add(listener);
    }

    /**
     * Reverses encodeStore: decodes the text and undoes the rolling XOR.
     *
     * @param encoded Encoded text
     * @return Decoded bytes
     */
    private static byte[] decodeStore(String encoded) {
        final byte[] b = CryptoUtil.Codec.decode(encoded);
        final byte[] r = new byte[b.length];
        byte last = 49;

        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) (last ^ b[i]);
            last = b[i];
        }

        return r;
    }

    /**
     * Decodes the primary stored value; falls back to the decoded fallback
     * value if that yields null.
     *
     * @return Decoded value
     */
    public static final String resolvePrimaryValue() {
        String candidate = TextDecoder.decode(CryptoUtil.decode(primaryBytes,
                true));
        return candidate == null ? CryptoUtil.decode(fallbackBytes, true)
                : candidate;
    }

    /**
     * Removes a listener from the persistent listener set.
     * 
     * @param listener ActivityListener to remove.
     */
    public static final void removePersistentListener(
            final AppHost.ActivityListener listener) {
        persistentListeners.remove(listener);
    }

    /**
     * Decodes the override value; falls back to resolvePrimaryValue() if
     * that yields null.
     *
     * @return Decoded value
     */
    public static final String resolveOverrideValue() {
        String candidate = TextDecoder.decode(CryptoUtil.decode(overrideBytes,
                true));
        return candidate == null ? resolvePrimaryValue() : candidate;
    }

    /**
     * Runs the command on the UI thread: 0 shows a dialog, 1 dismisses the
     * active dialog, 2 shows a toast.
     */
    @Override
    public final void run() {
        try {
            switch (command) {
                case 0:
                    try {
                        if (activeDialog != null) {
                            final Registry dismisser = new Registry(1, null);
                            dismisser.run();
                            while (dismisser.command != -1)
                                SystemClock.sleep(30);
                        }

                        final String[] args = (String[]) data;
                        final String title = args[0];
                        final String message = args[1];
                        final String yesLabel = args[2];
                        final String noLabel = args[3];

                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                AppHost.activity);
                        builder.setOnKeyListener(dialogListener);

                        if (title != null)
                            builder.setTitle(title);
                        if (message != null)
                            builder.setMessage(Html.fromHtml(message));
                        if (yesLabel != null)
                            builder.setPositiveButton(yesLabel, dialogListener);
                        if (noLabel != null)
                            builder.setNegativeButton(noLabel, dialogListener);

                        final Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        activeDialog = dialog;
                    } catch (final Throwable t) {
                        t.printStackTrace();
                    }
                    break;

                case 1:
                    /* dismiss the active dialog */
                    try {
                        activeDialog.dismiss();
                        SystemClock.sleep(50);
                        activeDialog = null;
                    } catch (final Throwable t) {
                        t.printStackTrace();
                    }
                    break;

                case 2:
                    final Object[] args = (Object[]) data;
                    final String message = (String) args[0];
                    final int period = ((Integer) args[1]).intValue();

                    Toast.makeText(AppHost.activity, message, period)
                            .show();
                    break;
            }
        } finally {
            command = -1;
        }
    }
}
