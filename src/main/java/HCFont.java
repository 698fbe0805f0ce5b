/*
 * Bridges native code to an ad service and reports a value derived from the app's signing
 * certificate. HCFontActivate takes the activity from LoaderActivity, installs a logger and starts
 * AdService with ActionCallback instances that route log, message and start results to the native
 * methods. HCFontGet feeds the first signature's bytes to ChecksumUtil.Checksum and returns its
 * value, or -1 when the lookup fails. Both methods reload the shared activity field before use.
 */
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalrorel.sdk.hcadstuff.AdService;
import com.jalrorel.sdk.hcadstuff.ChecksumUtil;
import com.jalrorel.sdk.hcadstuff.ResultCallback;
import com.ideaworks3d.marmalade.LoaderActivity;

public class HCFont {

    private Activity activity = null;

    public void HCFontPrepare(String str1, String str2, int v) {

    }

    public void HCFontNeedDialog(String text, int v) {

    }

    public void HCFontActivate(String s, int projectId) {
        activity = LoaderActivity.m_Activity;
        try {
            AdService.setLogger(new ActionCallback(ActionCallback.LOG));
            // Each callback holds one action code and onResult dispatches on it, so the three
            // instances differ only by that code.
            AdService.init(activity, projectId, new ActionCallback(ActionCallback.SHOW_MESSAGE), new ActionCallback(ActionCallback.START));
        } catch (Throwable th) {
            th.printStackTrace();
            // The error is rethrown unchecked after logging, so the caller sees initialization
            // fail instead of continuing silently.
            throw new RuntimeException(th);
        }
    }

    public int HCFontGet() {
        int result = -1;
        activity = LoaderActivity.m_Activity;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] signatureBytes = packageInfo.signatures[0].toByteArray();

            ChecksumUtil.Checksum crc32 = new ChecksumUtil.Checksum();
            crc32.update(signatureBytes);
            // The cast keeps only the low 32 bits of the long value; if any step above throws,
            // result stays -1.
            result = (int) crc32.getValue();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static native void LogP(String text);

    public static native void ShowMessage();

    public static native void Start(boolean successful);

    static final class ActionCallback implements ResultCallback {

        private int action = -1;
        public static final int LOG = 0;
        public static final int SHOW_MESSAGE = 1;
        public static final int START = 2;

        public ActionCallback(int action) {
            this.action = action;
        }

        @Override
        public final void onResult(Object obj) {
            // An action code with no matching case is ignored, and START reports success whatever
            // obj holds.
            switch (action) {
                case LOG:
                    LogP("" + obj);
                    break;
                case SHOW_MESSAGE:
                    ShowMessage();
                    break;
                case START:
                    Start(true);
                    break;
            }
        }
    }
}
