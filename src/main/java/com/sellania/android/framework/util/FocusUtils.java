/*
 * Turns a view's focusability, touch-mode focusability and clickability on or off together.
 */
package com.sellania.android.framework.util;

import android.view.View;

public class FocusUtils {

    public static void setEnable(View v, boolean enable) {
        v.setFocusable(enable);
        v.setFocusableInTouchMode(enable);
        v.setClickable(enable);
    }

}
