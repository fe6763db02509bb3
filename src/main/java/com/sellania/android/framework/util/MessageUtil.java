/*
 * Shows a message as a long-duration Toast on the given context.
 */
package com.sellania.android.framework.util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
