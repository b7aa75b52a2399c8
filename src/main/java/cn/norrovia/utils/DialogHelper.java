/*
 * Shows a single-button confirmation dialog and calls the listener back when the button is
 * pressed.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * 提示框
 */
public class DialogHelper {
    private static final DialogHelper instance = new DialogHelper();

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * 只有一个按钮的确认框,点击后关闭并回调
     */
    public void showConfirmDialog(Activity activity, String message, String buttonText,
                                  final OnConfirmListener listener) {
        // The button starts with a null listener and is hooked only after show(), because
        // getButton returns null until the dialog has been shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so it closes even if onConfirm
                // throws or opens another dialog.
                dialog.dismiss();
                listener.onConfirm(view);
            }
        });
    }
}
