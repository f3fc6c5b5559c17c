/*
 * Shows long toasts gated by LoggingControl flags. The debug and verbose variants check their own
 * flag and then go through showLongToast, which also requires SHOW_OTHER_MESSAGES, so a debug
 * toast appears only when both its flag and SHOW_OTHER_MESSAGES are set.
 */
package com.sylevio.gooder.android.app.utils.messages;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.sylevio.gooder.android.app.LoggingControl;

public class ToastHelper {

    /**
     * Copies of the LoggingControl switches that the methods below check.
     */
    private static final boolean SHOW_DEBUG_MESSAGES = LoggingControl.SHOW_DEBUG_MESSAGES;
    private static final boolean SHOW_VERBOSE_MESSAGES = LoggingControl.SHOW_VERBOSE_MESSAGES;
    private static final boolean SHOW_OTHER_MESSAGES = LoggingControl.SHOW_OTHER_MESSAGES;

    public static void showDebugLongToast(@Nullable Context context, String message){
        if (SHOW_DEBUG_MESSAGES){
            showLongToast(context, message);
        }
    }

    public static void showVerboseLongToast(@Nullable Context context, String message){
        if (SHOW_VERBOSE_MESSAGES){
            showLongToast(context, message);
        }
    }

    public static void showLongToast(@Nullable Context context, String message){
        if (SHOW_OTHER_MESSAGES){
            Context context2 = null;
            if (context == null){
                // TODO: get context without calling activity ois critical improtance!!!
            }else{
                context2 = context;
            }

            Toast.makeText(context2, message, Toast.LENGTH_LONG).show();
        }
    }
}
