/*
 * Shows a dialog on the loader activity when native code asks, and reports the choice back through
 * the native MessageBoxComplete. With buttonType 1 the first title becomes a positive button that
 * reports 1, and an optional second title becomes a negative button that reports 0. Any other type
 * shows the titles as a list that reports the tapped index. The method returns 0 at once, and the
 * choice arrives later through the callback.
 */
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

class MessageBox {
    
    static final String TAG = "MessageBox";

    public int MessageBox(final String message, final String buttonTitles, final int buttonType) {
        if (LoaderActivity.m_Activity.isFinishing()) {
            Log.i(TAG, "activity is finishing... skipping messageBox");
            return 0;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
            // Example: "OK#Cancel" gives two titles. With buttonType 1, titles past the second get
            // no button.
            buttons = buttonTitles.split("\\#");
            // Splitting drops trailing empty strings, so a string of only '#' characters such as
            // "##" yields an empty array, and no dialog is shown.
            if (buttons.length == 0) return 0;
            // Android shows either a message or an item list, so list dialogs put the text in the
            // title.
            if (buttons.length > 2 || buttonType != 1) builder.setTitle(message);
            else builder.setMessage(message);
            if(buttonType == 1) {
                builder.setPositiveButton(buttons[0], new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageBoxComplete(1);
                    }
                });

                if (buttons.length > 1) {
                    builder.setNegativeButton(buttons[1], new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MessageBoxComplete(0);
                        }
                    });
                }
            }

            else {
                builder.setItems(buttons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageBoxComplete(which);
                    }
                });
            }

            if(buttonType == 1) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back-press cancel counts as the negative choice, reporting 0 just like
                        // the second button.
                        MessageBoxComplete(0);
                    }
                });
            }

            Dialog dialog = builder.create();
            
            if(buttonType == 1) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
            }
            else {
                // A list dialog cannot be cancelled, so it closes only when the user picks an item
                // and its index is reported.
                dialog.setCancelable(false);
            }
            
            dialog.show();

            return 0;
        }
    }

    public native void MessageBoxComplete(int result);
    private String [] buttons;
    private boolean m_IgnoreFocusLoss;
}
