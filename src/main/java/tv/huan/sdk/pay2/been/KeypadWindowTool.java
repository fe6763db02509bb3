/*
 * Runs an on-screen numeric keypad inside a Dialog and feeds its keys into one EditText.
 * initKeyPad stores the dialog, the target field, the keypad panel and a password flag in static
 * fields, then attaches one shared click listener and one shared focus listener to the fourteen
 * key views. Focus changes swap each key's two background image layers and play a grow or shrink
 * animation. Clicks play a press animation and, when it ends, type a digit or x, delete, clear the
 * field or hide the panel. The onKeyleft, onKeyright, onKeyup, onKeydown and onKeyBack methods
 * move focus by hand across rows 1 2 3 0, 4 5 6 x and 7 8 9 delete, with clear above and ok below,
 * and return whether the keypad handled the key. Every method reads the static fields, so
 * initKeyPad must run first.
 */
package tv.huan.sdk.pay2.been;

import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import tv.huan.sdk.pay2.R;

/**
 * All state is static, so only one keypad is active at a time. A later initKeyPad call points
 * every listener and navigation method at the new dialog and field, including listeners already
 * attached to an earlier dialog's buttons, because they look up views through these fields when an
 * event arrives.
 */
public class KeypadWindowTool {
    /**
     * Dialog holding all key views and their image layers. Each findViewById in this class goes
     * through it, so it must be set by initKeyPad before any listener fires or any onKey method is
     * called; otherwise those calls throw NullPointerException.
     */
    static Dialog activity;
    /**
     * Field that receives typed keys through keyPressed. It is emptied by the clear key and takes
     * focus back whenever the keypad is left, hidden or dismissed.
     */
    static EditText digitsEditText;
    /**
     * Panel that the ok key and onKeyBack hide with GONE. onKeyBack also uses its visibility to
     * decide whether the back key belongs to the keypad.
     */
    static RelativeLayout keyPadView;
    /**
     * When true, the x key still animates but types nothing. Digits and delete are unaffected.
     */
    static boolean isPassword;

    /**
     * Must be called after the dialog's content view exists, since it looks up every key id
     * immediately. It can be called again to rebind; the same listener objects are reused.
     */
    public static void initKeyPad(Dialog dialog, EditText editText, RelativeLayout keyPadV, boolean isPwd) {

        activity = dialog;
        digitsEditText = editText;
        keyPadView = keyPadV;
        isPassword = isPwd;

        // The same listener instance serves all fourteen keys and tells them apart by view id, so
        // a new key needs both a registration here and a case in onClick.
        activity.findViewById(R.id.clear).setOnClickListener(onClick);
        activity.findViewById(R.id.one).setOnClickListener(onClick);
        activity.findViewById(R.id.two).setOnClickListener(onClick);
        activity.findViewById(R.id.three).setOnClickListener(onClick);
        activity.findViewById(R.id.four).setOnClickListener(onClick);
        activity.findViewById(R.id.five).setOnClickListener(onClick);
        activity.findViewById(R.id.six).setOnClickListener(onClick);
        activity.findViewById(R.id.seven).setOnClickListener(onClick);
        activity.findViewById(R.id.eight).setOnClickListener(onClick);
        activity.findViewById(R.id.nine).setOnClickListener(onClick);
        activity.findViewById(R.id.x).setOnClickListener(onClick);
        activity.findViewById(R.id.zero).setOnClickListener(onClick);
        activity.findViewById(R.id.delete).setOnClickListener(onClick);
        activity.findViewById(R.id.ok).setOnClickListener(onClick);

        // Focus drives the highlight: without this registration a key would gain focus with no
        // visible change.
        activity.findViewById(R.id.clear).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.one).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.two).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.three).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.four).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.five).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.six).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.seven).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.eight).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.nine).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.x).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.zero).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.delete).setOnFocusChangeListener(OnFocusChange);
        activity.findViewById(R.id.ok).setOnFocusChangeListener(OnFocusChange);
        // Starting focus on key 1 gives the navigation methods a known focused key. requestFocus
        // also fires the focus listener, so key 1 is drawn highlighted from the start.
        activity.findViewById(R.id.one).setFocusable(true);
        activity.findViewById(R.id.one).requestFocus();
    }

    /**
     * Maps each key id to its inner and outer image ids plus the key code to send. Ok and clear
     * pass the panel instead, because they act on the panel or field rather than typing.
     */
    static View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An id without a case here is ignored, so the click does nothing.
            switch (v.getId()) {
                case R.id.one:
                    onclickAnimation(v, R.id.image1, R.id.image11, KeyEvent.KEYCODE_1);
                    break;
                case R.id.two:
                    onclickAnimation(v, R.id.image2, R.id.image22, KeyEvent.KEYCODE_2);
                    break;
                case R.id.three:
                    onclickAnimation(v, R.id.image3, R.id.image33, KeyEvent.KEYCODE_3);
                    break;
                case R.id.zero:
                    onclickAnimation(v, R.id.image0, R.id.image00, KeyEvent.KEYCODE_0);
                    break;
                case R.id.four:
                    onclickAnimation(v, R.id.image4, R.id.image44, KeyEvent.KEYCODE_4);
                    break;
                case R.id.five:
                    onclickAnimation(v, R.id.image5, R.id.image55, KeyEvent.KEYCODE_5);
                    break;
                case R.id.six:
                    onclickAnimation(v, R.id.image6, R.id.image66, KeyEvent.KEYCODE_6);
                    break;
                // KEYCODE_X is passed like any other key; the password check happens later, in
                // onclickAnimation's end callback.
                case R.id.x:
                    onclickAnimation(v, R.id.imagex, R.id.imagexx, KeyEvent.KEYCODE_X);
                    break;
                case R.id.seven:
                    onclickAnimation(v, R.id.image7, R.id.image77, KeyEvent.KEYCODE_7);
                    break;
                case R.id.eight:
                    onclickAnimation(v, R.id.image8, R.id.image88, KeyEvent.KEYCODE_8);
                    break;
                case R.id.nine:
                    onclickAnimation(v, R.id.image9, R.id.image99, KeyEvent.KEYCODE_9);
                    break;
                case R.id.delete:

                    // KEYCODE_DEL is sent to the field as a key press, so the field's own key
                    // handling performs the deletion at the cursor.
                    onclickAnimation(v, R.id.imaged, R.id.imagedd, KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.ok:
                    // Passing keyPadView makes the ok animation hide the whole panel once it
                    // finishes.
                    onOkclickAnimation(v, R.id.imageo, R.id.imageoo, keyPadView);
                    break;
                case R.id.clear:
                    // Clear uses the same panel argument, but its end callback only empties the
                    // field and leaves the panel visible.
                    onClearclickAnimation(v, R.id.imagec, R.id.imagecc, keyPadView);
                    break;
            }
        }
    };

    /**
     * Each key has an inner image (ids like image1) and an outer image (ids like image11). Gaining
     * focus gives them the focus_li and focus_wai drawables. Losing focus sets the inner one to
     * button_no_focus and removes the outer one's background with resource id 0.
     */
    static View.OnFocusChangeListener OnFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.one:
                    if (hasFocus) {
                        // Grid keys use the keypadFocusAnim pair, while ok and clear use the
                        // keypadOkFocusAnim pair, so each group has its own scale animation.
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image1).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image11).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image1).setBackgroundResource(
                                R.drawable.button_no_focus);
                        // setBackgroundResource(0) removes the background entirely, hiding the
                        // outer ring rather than swapping in a different drawable.
                        activity.findViewById(R.id.image11).setBackgroundResource(0);
                    }
                    break;
                case R.id.two:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image2).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image22).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image2).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image22).setBackgroundResource(0);
                    }
                    break;
                case R.id.three:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image3).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image33).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image3).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image33).setBackgroundResource(0);
                    }
                    break;
                case R.id.zero:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image0).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image00).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image0).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image00).setBackgroundResource(0);
                    }
                    break;
                case R.id.four:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image4).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image44).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image4).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image44).setBackgroundResource(0);
                    }
                    break;
                case R.id.five:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image5).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image55).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image5).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image55).setBackgroundResource(0);
                    }
                    break;
                case R.id.six:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image6).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image66).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image6).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image66).setBackgroundResource(0);
                    }
                    break;
                case R.id.x:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.imagex).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.imagexx).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.imagex).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.imagexx).setBackgroundResource(0);
                    }
                    break;
                case R.id.seven:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image7).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image77).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image7).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image77).setBackgroundResource(0);
                    }
                    break;
                case R.id.eight:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image8).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image88).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image8).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image88).setBackgroundResource(0);
                    }
                    break;
                case R.id.nine:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.image9).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.image99).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.image9).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.image99).setBackgroundResource(0);
                    }
                    break;
                case R.id.delete:
                    if (hasFocus) {
                        AnimationUtil.keypadFocusAnimBigGrid(v);
                        activity.findViewById(R.id.imaged).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.imagedd).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.imaged).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.imagedd).setBackgroundResource(0);
                    }
                    break;
                case R.id.ok:
                    if (hasFocus) {
                        // Ok uses the Ok variants of the grow and shrink animations, the same pair
                        // clear uses below.
                        AnimationUtil.keypadOkFocusAnimBigGrid(v);
                        activity.findViewById(R.id.imageo).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.imageoo).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadOkFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.imageo).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.imageoo).setBackgroundResource(0);
                    }
                    break;
                case R.id.clear:
                    if (hasFocus) {
                        // Clear shares the Ok focus animations with the ok key, not the grid-key
                        // animations.
                        AnimationUtil.keypadOkFocusAnimBigGrid(v);
                        activity.findViewById(R.id.imagec).setBackgroundResource(
                                R.drawable.custom_button_focus_li);
                        activity.findViewById(R.id.imagecc).setBackgroundResource(
                                R.drawable.custom_button_focus_wai);
                    } else {
                        AnimationUtil.keypadOkFocusAnimSmallGrid(v);
                        activity.findViewById(R.id.imagec).setBackgroundResource(
                                R.drawable.button_no_focus);
                        activity.findViewById(R.id.imagecc).setBackgroundResource(0);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when a keypad key had focus, whether focus moved inside the grid or left for
     * the field, and false when no key is focused, so the caller can pass the event on. Keys are
     * tested in a fixed order, and the first focused one wins.
     */
    public static boolean onKeyleft() {

        // Clear, the first column (1, 4, 7) and ok have nothing to their left, so left moves focus
        // out of the keypad into the field while the panel stays visible.
        if (activity.findViewById(R.id.clear).hasFocus()) {
            digitsEditText.setFocusable(true);
            digitsEditText.requestFocus();
        } else if (activity.findViewById(R.id.one).hasFocus()) {
            digitsEditText.setFocusable(true);
            digitsEditText.requestFocus();
        } else if (activity.findViewById(R.id.four).hasFocus()) {
            digitsEditText.setFocusable(true);
            digitsEditText.requestFocus();
        } else if (activity.findViewById(R.id.seven).hasFocus()) {
            digitsEditText.setFocusable(true);
            digitsEditText.requestFocus();
        } else if (activity.findViewById(R.id.ok).hasFocus()) {
            digitsEditText.setFocusable(true);
            digitsEditText.requestFocus();
        } else if (activity.findViewById(R.id.two).hasFocus()) {
            activity.findViewById(R.id.one).setFocusable(true);
            activity.findViewById(R.id.one).requestFocus();
        } else if (activity.findViewById(R.id.three).hasFocus()) {
            activity.findViewById(R.id.two).setFocusable(true);
            activity.findViewById(R.id.two).requestFocus();
        } else if (activity.findViewById(R.id.zero).hasFocus()) {
            activity.findViewById(R.id.three).setFocusable(true);
            activity.findViewById(R.id.three).requestFocus();
        } else if (activity.findViewById(R.id.five).hasFocus()) {
            activity.findViewById(R.id.four).setFocusable(true);
            activity.findViewById(R.id.four).requestFocus();
        } else if (activity.findViewById(R.id.six).hasFocus()) {
            activity.findViewById(R.id.five).setFocusable(true);
            activity.findViewById(R.id.five).requestFocus();
        } else if (activity.findViewById(R.id.x).hasFocus()) {
            activity.findViewById(R.id.six).setFocusable(true);
            activity.findViewById(R.id.six).requestFocus();
        } else if (activity.findViewById(R.id.eight).hasFocus()) {
            activity.findViewById(R.id.seven).setFocusable(true);
            activity.findViewById(R.id.seven).requestFocus();
        } else if (activity.findViewById(R.id.nine).hasFocus()) {
            activity.findViewById(R.id.eight).setFocusable(true);
            activity.findViewById(R.id.eight).requestFocus();
        } else if (activity.findViewById(R.id.delete).hasFocus()) {
            activity.findViewById(R.id.nine).setFocusable(true);
            activity.findViewById(R.id.nine).requestFocus();
        } else {
            // None of the fourteen keys has focus, for instance because the field is focused, so
            // the key is not consumed.
            return false;
        }
        return true;
    }

    /**
     * Moves focus one column right within the same row: 1, 2, 3, 0, then 4, 5, 6, x, then 7, 8, 9,
     * delete. Zero, x, delete, ok and clear have empty branches: they keep focus yet still return
     * true, so right at a row's end is consumed instead of escaping the keypad.
     */
    public static boolean onKeyright() {
        if (activity.findViewById(R.id.one).hasFocus()) {
            activity.findViewById(R.id.two).setFocusable(true);
            activity.findViewById(R.id.two).requestFocus();
        } else if (activity.findViewById(R.id.two).hasFocus()) {
            activity.findViewById(R.id.three).setFocusable(true);
            activity.findViewById(R.id.three).requestFocus();
        } else if (activity.findViewById(R.id.three).hasFocus()) {
            // Three steps to zero, the fourth column of the first row. Pressing right again on
            // zero hits the empty branch and stays put.
            activity.findViewById(R.id.zero).setFocusable(true);
            activity.findViewById(R.id.zero).requestFocus();
        } else if (activity.findViewById(R.id.zero).hasFocus()) {
        } else if (activity.findViewById(R.id.four).hasFocus()) {
            activity.findViewById(R.id.five).setFocusable(true);
            activity.findViewById(R.id.five).requestFocus();
        } else if (activity.findViewById(R.id.five).hasFocus()) {
            activity.findViewById(R.id.six).setFocusable(true);
            activity.findViewById(R.id.six).requestFocus();
        } else if (activity.findViewById(R.id.six).hasFocus()) {
            activity.findViewById(R.id.x).setFocusable(true);
            activity.findViewById(R.id.x).requestFocus();
        } else if (activity.findViewById(R.id.x).hasFocus()) {
        } else if (activity.findViewById(R.id.seven).hasFocus()) {
            activity.findViewById(R.id.eight).setFocusable(true);
            activity.findViewById(R.id.eight).requestFocus();
        } else if (activity.findViewById(R.id.eight).hasFocus()) {
            activity.findViewById(R.id.nine).setFocusable(true);
            activity.findViewById(R.id.nine).requestFocus();
        } else if (activity.findViewById(R.id.nine).hasFocus()) {
            // Nine moves to delete, the last key of the third row.
            activity.findViewById(R.id.delete).setFocusable(true);
            activity.findViewById(R.id.delete).requestFocus();
        } else if (activity.findViewById(R.id.delete).hasFocus()) {

        } else if (activity.findViewById(R.id.ok).hasFocus()) {

        } else if (activity.findViewById(R.id.clear).hasFocus()) {

        } else {
            // False only when no keypad key is focused; empty branches above still count as
            // handled.
            return false;
        }
        return true;
    }

    /**
     * Back closes the keypad before anything else. With the panel showing it is hidden, focus
     * returns to the field, and true consumes the key. A second back then returns false so the
     * caller can handle it.
     */
    public static boolean onKeyBack() {
        // isShown also requires every ancestor to be visible, so a panel inside a hidden parent
        // counts as not shown and back is left to the caller.
        if (keyPadView.isShown()) {
            // GONE rather than INVISIBLE removes the panel from layout as well, the same state the
            // ok key leaves it in.
            keyPadView.setVisibility(View.GONE);
            digitsEditText.setFocusable(true);
            digitsEditText.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves focus one row up in the same column, with the whole first row going up to clear. Clear
     * itself is the top edge: its empty branch consumes the key without moving.
     */
    public static boolean onKeyup() {
        // All four first-row keys (1, 2, 3, 0) lead up to the single clear key.
        if (activity.findViewById(R.id.one).hasFocus()) {
            activity.findViewById(R.id.clear).setFocusable(true);
            activity.findViewById(R.id.clear).requestFocus();
        } else if (activity.findViewById(R.id.two).hasFocus()) {
            activity.findViewById(R.id.clear).setFocusable(true);
            activity.findViewById(R.id.clear).requestFocus();
        } else if (activity.findViewById(R.id.three).hasFocus()) {
            activity.findViewById(R.id.clear).setFocusable(true);
            activity.findViewById(R.id.clear).requestFocus();
        } else if (activity.findViewById(R.id.zero).hasFocus()) {
            activity.findViewById(R.id.clear).setFocusable(true);
            activity.findViewById(R.id.clear).requestFocus();
        } else if (activity.findViewById(R.id.x).hasFocus()) {
            // The fourth column goes x to zero and delete to x, mirroring the digits' columns.
            activity.findViewById(R.id.zero).setFocusable(true);
            activity.findViewById(R.id.zero).requestFocus();
        } else if (activity.findViewById(R.id.six).hasFocus()) {
            activity.findViewById(R.id.three).setFocusable(true);
            activity.findViewById(R.id.three).requestFocus();
        } else if (activity.findViewById(R.id.five).hasFocus()) {
            activity.findViewById(R.id.two).setFocusable(true);
            activity.findViewById(R.id.two).requestFocus();
        } else if (activity.findViewById(R.id.four).hasFocus()) {
            // For example, four goes up to one and seven goes up to four, so a column can be
            // walked from the bottom row back to the top.
            activity.findViewById(R.id.one).setFocusable(true);
            activity.findViewById(R.id.one).requestFocus();
        } else if (activity.findViewById(R.id.delete).hasFocus()) {
            activity.findViewById(R.id.x).setFocusable(true);
            activity.findViewById(R.id.x).requestFocus();
        } else if (activity.findViewById(R.id.nine).hasFocus()) {
            activity.findViewById(R.id.six).setFocusable(true);
            activity.findViewById(R.id.six).requestFocus();
        } else if (activity.findViewById(R.id.eight).hasFocus()) {
            activity.findViewById(R.id.five).setFocusable(true);
            activity.findViewById(R.id.five).requestFocus();
        } else if (activity.findViewById(R.id.seven).hasFocus()) {
            activity.findViewById(R.id.four).setFocusable(true);
            activity.findViewById(R.id.four).requestFocus();
        } else if (activity.findViewById(R.id.eight).hasFocus()) {
            activity.findViewById(R.id.four).setFocusable(true);
            activity.findViewById(R.id.four).requestFocus();
        } else if (activity.findViewById(R.id.nine).hasFocus()) {
            activity.findViewById(R.id.four).setFocusable(true);
            activity.findViewById(R.id.four).requestFocus();
        } else if (activity.findViewById(R.id.delete).hasFocus()) {
            activity.findViewById(R.id.four).setFocusable(true);
            activity.findViewById(R.id.four).requestFocus();
        } else if (activity.findViewById(R.id.ok).hasFocus()) {
            // Ok always returns up to seven, the first column, whichever third-row key was focused
            // before it moved down.
            activity.findViewById(R.id.seven).setFocusable(true);
            activity.findViewById(R.id.seven).requestFocus();
        } else if (activity.findViewById(R.id.clear).hasFocus()) {
        } else {
            // No keypad key is focused, so up is left to the caller.
            return false;
        }
        return true;
    }

    /**
     * Moves focus one row down in the same column. Every third-row key drops onto the single ok
     * key, clear drops to key 1, and ok is the bottom edge: its empty branch consumes the key
     * without moving.
     */
    public static boolean onKeydown() {
        if (activity.findViewById(R.id.one).hasFocus()) {
            activity.findViewById(R.id.four).setFocusable(true);
            activity.findViewById(R.id.four).requestFocus();
        } else if (activity.findViewById(R.id.two).hasFocus()) {
            activity.findViewById(R.id.five).setFocusable(true);
            activity.findViewById(R.id.five).requestFocus();
        } else if (activity.findViewById(R.id.three).hasFocus()) {
            activity.findViewById(R.id.six).setFocusable(true);
            activity.findViewById(R.id.six).requestFocus();
        } else if (activity.findViewById(R.id.zero).hasFocus()) {
            // Zero is the fourth column of the first row, so down goes to x, and down again
            // reaches delete.
            activity.findViewById(R.id.x).setFocusable(true);
            activity.findViewById(R.id.x).requestFocus();
        } else if (activity.findViewById(R.id.four).hasFocus()) {
            activity.findViewById(R.id.seven).setFocusable(true);
            activity.findViewById(R.id.seven).requestFocus();
        } else if (activity.findViewById(R.id.five).hasFocus()) {
            activity.findViewById(R.id.eight).setFocusable(true);
            activity.findViewById(R.id.eight).requestFocus();
        } else if (activity.findViewById(R.id.six).hasFocus()) {
            activity.findViewById(R.id.nine).setFocusable(true);
            activity.findViewById(R.id.nine).requestFocus();
        } else if (activity.findViewById(R.id.x).hasFocus()) {
            activity.findViewById(R.id.delete).setFocusable(true);
            activity.findViewById(R.id.delete).requestFocus();
        } else if (activity.findViewById(R.id.seven).hasFocus()) {
            // Seven, eight, nine and delete all lead to ok. Since ok goes up to seven, down then
            // up from nine lands on seven, not nine.
            activity.findViewById(R.id.ok).setFocusable(true);
            activity.findViewById(R.id.ok).requestFocus();
        } else if (activity.findViewById(R.id.eight).hasFocus()) {
            activity.findViewById(R.id.ok).setFocusable(true);
            activity.findViewById(R.id.ok).requestFocus();
        } else if (activity.findViewById(R.id.nine).hasFocus()) {
            activity.findViewById(R.id.ok).setFocusable(true);
            activity.findViewById(R.id.ok).requestFocus();
        } else if (activity.findViewById(R.id.delete).hasFocus()) {
            activity.findViewById(R.id.ok).setFocusable(true);
            activity.findViewById(R.id.ok).requestFocus();
        } else if (activity.findViewById(R.id.ok).hasFocus()) {
        } else if (activity.findViewById(R.id.clear).hasFocus()) {
            // Clear re-enters the grid at key 1, the same key initKeyPad focuses first.
            activity.findViewById(R.id.one).setFocusable(true);
            activity.findViewById(R.id.one).requestFocus();
        } else {
            // False means no keypad key had focus and down was not handled.
            return false;
        }
        return true;
    }

    /**
     * Plays the press animation on the key, then types its key code only when the animation ends,
     * so a digit appears in the field only after the animation finishes. The image ids are looked
     * up in the current dialog at each callback.
     */
    public static void onclickAnimation(View v, final int image1, final int image2,
                                        final int keycode) {
        // The listener is handed to AnimationUtil.keypadClickAnim, so which callbacks fire depends
        // on how that method runs the animation.
        AnimationUtil.keypadClickAnim(v, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // While the animation runs, the inner image shows the pressed drawable and the
                // outer ring is removed.
                activity.findViewById(image1).setBackgroundResource(
                        R.drawable.button_press);
                activity.findViewById(image2).setBackgroundResource(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Repeat only logs; it changes no state.
                Log.e("22", "2222222");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The clicked key still has focus, so the end restores the focused pair instead of
                // the unfocused look.
                activity.findViewById(image1).setBackgroundResource(
                        R.drawable.custom_button_focus_li);
                activity.findViewById(image2).setBackgroundResource(
                        R.drawable.custom_button_focus_wai);
                // The "x" key is not typed into password fields
                if (keycode == KeyEvent.KEYCODE_X) {
                    if (isPassword) {
                        return;
                    }

                }
                // Reached for digits and delete always, and for x only when isPassword is false.
                keyPressed(keycode);
            }
        });
    }


    /**
     * Same press sequence as onclickAnimation but with the ok animation. It ends by closing the
     * panel given as view instead of sending a key; onClick passes keyPadView.
     */
    public static void onOkclickAnimation(View v, final int image1, final int image2,
                                          final View view) {
        AnimationUtil.keypadOkClickAnim(v, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                activity.findViewById(image1).setBackgroundResource(
                        R.drawable.button_press);
                activity.findViewById(image2).setBackgroundResource(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("22", "2222222");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus is about to leave the keypad, so the key is reset to its unfocused look
                // with the outer ring removed.
                activity.findViewById(image1).setBackgroundResource(
                        R.drawable.button_no_focus);
                activity.findViewById(image2).setBackgroundResource(0);

                // Hiding the panel removes the focused ok key from view, which is why focus is
                // moved explicitly to the field next.
                view.setVisibility(View.GONE );
                // setFocusable(true) comes before requestFocus, because requestFocus does nothing
                // on a view that cannot take focus.
                digitsEditText.setFocusable(true);
                digitsEditText.requestFocus();
            }
        });
    }


    /**
     * Shares the ok key's click animation but leaves the panel open. When it ends, the key goes
     * back to its focused look and the field is emptied; the view argument is not used by the
     * callbacks.
     */
    public static void onClearclickAnimation(View v, final int image1, final int image2,
                                             final View view) {
        AnimationUtil.keypadOkClickAnim(v, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                activity.findViewById(image1).setBackgroundResource(
                        R.drawable.button_press);
                activity.findViewById(image2).setBackgroundResource(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.findViewById(image1).setBackgroundResource(
                        R.drawable.custom_button_focus_li);
                activity.findViewById(image2).setBackgroundResource(
                        R.drawable.custom_button_focus_wai);
                // Replaces the whole text at once rather than sending delete presses, so it
                // empties the field even when the cursor is not at the end.
                digitsEditText.setText("");
            }
        });
    }


    /**
     * Delivers one key press to the field as if typed, letting the field's own key handling insert
     * a digit or x, or delete for KEYCODE_DEL.
     */
    private static void keyPressed(int keyCode) {
        // Presses are dropped while the field or any ancestor is hidden, so clicks that finish
        // after the dialog is hidden change nothing.
        if (digitsEditText.isShown()) {
            // Only an ACTION_DOWN event is built and no matching up event is sent. This
            // two-argument constructor carries just the action and key code, with no meta state or
            // repeat count.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            // Calls onKeyDown on the field directly instead of dispatching through the view tree,
            // so the event reaches the field even though a keypad button, not the field, holds
            // focus.
            digitsEditText.onKeyDown(keyCode, event);
        }
    }

}
