/*
 * Drives an on-screen keypad of fourteen keys: initKeyPad stores the activity, the target
 * EditText, the keypad container and a password flag in static fields, then attaches one shared
 * click listener and one shared focus listener to every key view. All other methods read those
 * fields. The host calls onKeyleft, onKeyright, onKeyup, onKeydown and onKeyBack to move focus
 * across a fixed grid; each returns true when it handled the press. Focus changes restyle a key's
 * pair of image views and play grow or shrink animations. A click plays a press animation, and
 * when that animation ends it injects a key event into the EditText, clears the field, or hides
 * the keypad and hands focus back to the field.
 */
package tv.huan.sdk.pay2.been;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import tv.huan.sdk.pay2.R;

/**
 * All state is static, so only one keypad is served at a time. A second initKeyPad call replaces
 * the references that listeners already attached to earlier views will read from then on.
 */
public class KeypadTool {
	/**
	 * Every key and image view is looked up through this activity by id each time it is used, so
	 * those ids must stay present in its current layout.
	 */
	static Activity activity;
	/**
	 * Target of injected key events and of the clear action, and the place focus goes when the
	 * keypad is left or closed.
	 */
	static EditText digitsEditText;
	/**
	 * Container hidden by the ok key and by onKeyBack; the directional methods never check whether
	 * it is visible.
	 */
	static RelativeLayout keyPadView;
	/**
	 * Read only when a click animation ends, so a new value also affects a key whose animation is
	 * still running.
	 */
	static boolean isPassword;
	/**
	 * Must run before any other method here, because every other method dereferences the static
	 * fields set below. The activity's layout must contain all fourteen key ids. If an id is
	 * missing, findViewById returns null and the setOnClickListener call on it throws.
	 */
	public static void initKeyPad(Activity context, EditText editText,
			RelativeLayout keyPadV,boolean isPwd) {
		activity = context;
		digitsEditText = editText;

		keyPadView = keyPadV;
		isPassword = isPwd;

		// One shared listener serves every key and tells them apart by view id, so a new key needs
		// both a layout id and a case in onClick.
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

		// The focus listener is shared the same way; its switch picks which pair of image views to
		// restyle for the focused key.
		activity.findViewById(R.id.clear).setOnFocusChangeListener(
				OnFocusChange);
		activity.findViewById(R.id.one).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.two).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.three).setOnFocusChangeListener(
				OnFocusChange);
		activity.findViewById(R.id.four).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.five).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.six).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.seven)
				.setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.eight)
				.setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.nine).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.x).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.zero).setOnFocusChangeListener(OnFocusChange);
		activity.findViewById(R.id.delete).setOnFocusChangeListener(
				OnFocusChange);
		activity.findViewById(R.id.ok).setOnFocusChangeListener(OnFocusChange);
		// requestFocus has no effect on a view that is not focusable, so focusability is set
		// first; here and in every directional move below, the same two calls are paired. Focusing
		// one also fires the focus listener, which highlights it as the starting key.
		activity.findViewById(R.id.one).setFocusable(true);
		activity.findViewById(R.id.one).requestFocus();
	}

	/**
	 * Each key has an inner image (single-suffix id, such as image1) and an outer image (doubled
	 * suffix, such as image11). On gaining focus, the key plays the grow animation, the inner
	 * image gets the focused inner drawable and the outer image gets the focused outer drawable.
	 * On losing focus, the key plays the shrink animation, the inner image returns to the
	 * unfocused drawable and the outer image is cleared.
	 */
	static View.OnFocusChangeListener OnFocusChange = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.one:
				if (hasFocus) {
					AnimationUtil.keypadFocusAnimBigGrid(v);
					activity.findViewById(R.id.image1).setBackgroundResource(
							R.drawable.custom_button_focus_li);
					activity.findViewById(R.id.image11).setBackgroundResource(
							R.drawable.custom_button_focus_wai);
				} else {
					AnimationUtil.keypadFocusAnimSmallGrid(v);
					activity.findViewById(R.id.image1).setBackgroundResource(
							R.drawable.button_no_focus);
					// Resource id 0 removes the view's background, so only the inner image stays
					// drawn around an unfocused key.
					activity.findViewById(R.id.image11).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image22).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image33).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image00).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image44).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image55).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image66).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.imagexx).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image77).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image88).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.image99).setBackgroundResource(
							0);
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
					activity.findViewById(R.id.imagedd).setBackgroundResource(
							0);
				}
				break;
			// Ok and clear use the keypadOk grow and shrink animations instead of the grid ones
			// used by the other twelve keys.
			case R.id.ok:
				if (hasFocus) {
					AnimationUtil.keypadOkFocusAnimBigGrid(v);
					activity.findViewById(R.id.imageo).setBackgroundResource(
							R.drawable.custom_button_focus_li);
					activity.findViewById(R.id.imageoo).setBackgroundResource(
							R.drawable.custom_button_focus_wai);
				} else {
					AnimationUtil.keypadOkFocusAnimSmallGrid(v);
					activity.findViewById(R.id.imageo).setBackgroundResource(
							R.drawable.button_no_focus);
					activity.findViewById(R.id.imageoo).setBackgroundResource(
							0);
				}
				break;
			case R.id.clear:
				if (hasFocus) {
					AnimationUtil.keypadOkFocusAnimBigGrid(v);
					activity.findViewById(R.id.imagec).setBackgroundResource(
							R.drawable.custom_button_focus_li);
					activity.findViewById(R.id.imagecc).setBackgroundResource(
							R.drawable.custom_button_focus_wai);
				} else {
					AnimationUtil.keypadOkFocusAnimSmallGrid(v);
					activity.findViewById(R.id.imagec).setBackgroundResource(
							R.drawable.button_no_focus);
					activity.findViewById(R.id.imagecc).setBackgroundResource(
							0);
				}
				break;
			}
		}
	};

	/**
	 * The four directional methods together imply this grid: clear on top, then rows one two three
	 * zero, four five six x, and seven eight nine delete, with ok at the bottom. Moving left from
	 * the first column, or from clear or ok, leaves the keypad for the EditText; every other key
	 * steps one column left. Returns false only when no keypad key has focus, leaving the press to
	 * the caller.
	 */
	public static boolean onKeyleft() {
		boolean flag = false;
		// Branches are tested in order and the first focused key wins; each test calls
		// findViewById again rather than caching views.
		if (activity.findViewById(R.id.clear).hasFocus()) {
			digitsEditText.setFocusable(true);
			digitsEditText.requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.one).hasFocus()) {
			digitsEditText.setFocusable(true);
			digitsEditText.requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.four).hasFocus()) {
			digitsEditText.setFocusable(true);
			digitsEditText.requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.seven).hasFocus()) {
			digitsEditText.setFocusable(true);
			digitsEditText.requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.ok).hasFocus()) {

			digitsEditText.setFocusable(true);
			digitsEditText.requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.two).hasFocus()) {

			// Example: with three focused, one press moves focus to two and a second press moves
			// it to one; a third press sends focus out to the EditText.
			activity.findViewById(R.id.one).setFocusable(true);
			activity.findViewById(R.id.one).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.three).hasFocus()) {

			activity.findViewById(R.id.two).setFocusable(true);
			activity.findViewById(R.id.two).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.zero).hasFocus()) {

			activity.findViewById(R.id.three).setFocusable(true);
			activity.findViewById(R.id.three).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.five).hasFocus()) {

			activity.findViewById(R.id.four).setFocusable(true);
			activity.findViewById(R.id.four).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.six).hasFocus()) {

			activity.findViewById(R.id.five).setFocusable(true);
			activity.findViewById(R.id.five).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.x).hasFocus()) {

			activity.findViewById(R.id.six).setFocusable(true);
			activity.findViewById(R.id.six).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.eight).hasFocus()) {
			activity.findViewById(R.id.seven).setFocusable(true);
			activity.findViewById(R.id.seven).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.nine).hasFocus()) {

			activity.findViewById(R.id.eight).setFocusable(true);
			activity.findViewById(R.id.eight).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.delete).hasFocus()) {

			activity.findViewById(R.id.nine).setFocusable(true);
			activity.findViewById(R.id.nine).requestFocus();
			flag = true;
		}
		return flag;
	}

	/**
	 * Closes the keypad only while it is showing, then moves focus to the EditText. It returns
	 * false otherwise so the caller can treat Back normally. isShown also requires every ancestor
	 * to be visible, so a keypad inside a hidden parent counts as not showing.
	 */
	public static boolean onKeyBack() {
		boolean flag = false;
		if (keyPadView.isShown()) {
			keyPadView.setVisibility(View.GONE);
			digitsEditText.setFocusable(true);
			digitsEditText.requestFocus();
			flag = true;
		}
		return flag;
	}

	/**
	 * Steps one column right within a row and returns false only when no keypad key has focus.
	 * Example: from one, three presses give two, three, then zero, and a fourth press leaves zero
	 * focused while still returning true.
	 */
	public static boolean onKeyright() {
		boolean flag = false;
		if (activity.findViewById(R.id.one).hasFocus()) {

			activity.findViewById(R.id.two).setFocusable(true);
			activity.findViewById(R.id.two).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.two).hasFocus()) {
			activity.findViewById(R.id.three).setFocusable(true);
			activity.findViewById(R.id.three).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.three).hasFocus()) {
			activity.findViewById(R.id.zero).setFocusable(true);
			activity.findViewById(R.id.zero).requestFocus();
			flag = true;
		}

		// right-most keys consume the event without moving focus
		else if (activity.findViewById(R.id.zero).hasFocus()) {
			flag = true;
		}

		else if (activity.findViewById(R.id.four).hasFocus()) {
			activity.findViewById(R.id.five).setFocusable(true);
			activity.findViewById(R.id.five).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.five).hasFocus()) {
			activity.findViewById(R.id.six).setFocusable(true);
			activity.findViewById(R.id.six).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.six).hasFocus()) {
			activity.findViewById(R.id.x).setFocusable(true);
			activity.findViewById(R.id.x).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.x).hasFocus()) {
			flag = true;
		}

		else if (activity.findViewById(R.id.seven).hasFocus()) {
			activity.findViewById(R.id.eight).setFocusable(true);
			activity.findViewById(R.id.eight).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.eight).hasFocus()) {
			activity.findViewById(R.id.nine).setFocusable(true);
			activity.findViewById(R.id.nine).requestFocus();
			flag = true;
		}

		else if (activity.findViewById(R.id.nine).hasFocus()) {
			activity.findViewById(R.id.delete).setFocusable(true);
			activity.findViewById(R.id.delete).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.delete).hasFocus()
				|| activity.findViewById(R.id.ok).hasFocus()
				|| activity.findViewById(R.id.clear).hasFocus()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Moves focus one row up in the same column. Any top-row key goes to clear, and clear itself
	 * keeps focus while still consuming the press. Example: from nine, up goes to six, then three,
	 * then clear.
	 */
	public static boolean onKeyup() {
		boolean flag = false;
		if (activity.findViewById(R.id.one).hasFocus()
				|| activity.findViewById(R.id.two).hasFocus()
				|| activity.findViewById(R.id.three).hasFocus()
				|| activity.findViewById(R.id.zero).hasFocus()) {
			activity.findViewById(R.id.clear).setFocusable(true);
			activity.findViewById(R.id.clear).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.x).hasFocus()) {
			activity.findViewById(R.id.zero).setFocusable(true);
			activity.findViewById(R.id.zero).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.six).hasFocus()) {
			activity.findViewById(R.id.three).setFocusable(true);
			activity.findViewById(R.id.three).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.five).hasFocus()) {
			activity.findViewById(R.id.two).setFocusable(true);
			activity.findViewById(R.id.two).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.four).hasFocus()) {
			activity.findViewById(R.id.one).setFocusable(true);
			activity.findViewById(R.id.one).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.delete).hasFocus()) {
			activity.findViewById(R.id.x).setFocusable(true);
			activity.findViewById(R.id.x).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.nine).hasFocus()) {
			activity.findViewById(R.id.six).setFocusable(true);
			activity.findViewById(R.id.six).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.eight).hasFocus()) {
			activity.findViewById(R.id.five).setFocusable(true);
			activity.findViewById(R.id.five).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.seven).hasFocus()
				|| activity.findViewById(R.id.eight).hasFocus()
				|| activity.findViewById(R.id.nine).hasFocus()
				|| activity.findViewById(R.id.delete).hasFocus()) {
			activity.findViewById(R.id.four).setFocusable(true);
			activity.findViewById(R.id.four).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.ok).hasFocus()) {
			activity.findViewById(R.id.seven).setFocusable(true);
			activity.findViewById(R.id.seven).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.clear).hasFocus()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Mirror of onKeyup: one row down in the same column, clear down to one, and each bottom-row
	 * key down to ok, where a further press is consumed without moving. Example: from clear, down
	 * goes to one, four, seven, then ok.
	 */
	public static boolean onKeydown() {
		boolean flag = false;
		if (activity.findViewById(R.id.one).hasFocus()) {
			activity.findViewById(R.id.four).setFocusable(true);
			activity.findViewById(R.id.four).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.two).hasFocus()) {
			activity.findViewById(R.id.five).setFocusable(true);
			activity.findViewById(R.id.five).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.three).hasFocus()) {
			activity.findViewById(R.id.six).setFocusable(true);
			activity.findViewById(R.id.six).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.zero).hasFocus()) {
			activity.findViewById(R.id.x).setFocusable(true);
			activity.findViewById(R.id.x).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.four).hasFocus()) {
			activity.findViewById(R.id.seven).setFocusable(true);
			activity.findViewById(R.id.seven).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.five).hasFocus()) {
			activity.findViewById(R.id.eight).setFocusable(true);
			activity.findViewById(R.id.eight).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.six).hasFocus()) {
			activity.findViewById(R.id.nine).setFocusable(true);
			activity.findViewById(R.id.nine).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.x).hasFocus()) {
			activity.findViewById(R.id.delete).setFocusable(true);
			activity.findViewById(R.id.delete).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.seven).hasFocus()
				|| activity.findViewById(R.id.eight).hasFocus()
				|| activity.findViewById(R.id.nine).hasFocus()
				|| activity.findViewById(R.id.delete).hasFocus()) {
			activity.findViewById(R.id.ok).setFocusable(true);
			activity.findViewById(R.id.ok).requestFocus();
			flag = true;
		} else if (activity.findViewById(R.id.ok).hasFocus()) {
			flag = true;
		} else if (activity.findViewById(R.id.clear).hasFocus()) {
			activity.findViewById(R.id.one).setFocusable(true);
			activity.findViewById(R.id.one).requestFocus();
			flag = true;
		}
		return flag;
	}

	/**
	 * Digit keys, x and delete share onclickAnimation and pass their two image ids plus the key
	 * code to inject. Ok and clear use their own handlers instead, because they act on the field
	 * or the keypad rather than typing.
	 */
	static View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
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
			case R.id.x:
				onclickAnimation(v, R.id.imagex, R.id.imagexx,KeyEvent.KEYCODE_X);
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
				onclickAnimation(v, R.id.imaged, R.id.imagedd, KeyEvent.KEYCODE_DEL);
				break;

			case R.id.ok:
				// The keypad container is passed so the ok handler can hide it when its animation
				// ends.
				onOkclickAnimation(v, R.id.imageo, R.id.imageoo, keyPadView);
				break;
			case R.id.clear:
				onClearclickAnimation(v, R.id.imagec, R.id.imagecc, keyPadView);
				break;
			}
		}
	};
	
	/**
	 * The key code is not sent on click but in onAnimationEnd, so the character reaches the field
	 * only after the press animation finishes. image1 and image2 are view ids, not drawables: the
	 * first gets the pressed drawable at start, and the second is cleared until the end.
	 */
	public static void onclickAnimation(View v, final int image1, final int image2,final int keycode) {
		AnimationUtil.keypadClickAnim(v, new Animation.AnimationListener(){
			 @Override
			 public void onAnimationStart(Animation animation) {
				 activity.findViewById(image1).setBackgroundResource(R.drawable.button_press);
				 activity.findViewById(image2).setBackgroundResource(0);
			 }

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.e("22", "2222222");
			}
	
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end, the focused drawables are restored, matching what the focus listener
				// sets while a key holds focus.
				activity.findViewById(image1).setBackgroundResource(R.drawable.custom_button_focus_li);
				activity.findViewById(image2).setBackgroundResource(R.drawable.custom_button_focus_wai);
				// When the keypad serves a password field, the x key still plays its animation but
				// types nothing. Every other key, and x on a plain field, is forwarded.
				if(keycode != KeyEvent.KEYCODE_X || !isPassword){
					keyPressed(keycode);
				}
			}
		});
	}
	/**
	 * Plays the ok-sized press animation. When it ends, the key is reset to its unfocused look,
	 * view is hidden, and focus is requested on the EditText. Because focus is requested only
	 * after hiding, focus leaves the keypad at the end of the animation rather than at the moment
	 * of the click.
	 */
	public static void onOkclickAnimation(View v, final int image1,
			final int image2,final View view) {
		AnimationUtil.keypadOkClickAnim(v, new Animation.AnimationListener(){
			 @Override
			 public void onAnimationStart(Animation animation) {
				 activity.findViewById(image1).setBackgroundResource(R.drawable.button_press);
				 activity.findViewById(image2).setBackgroundResource(0);
			 }

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.e("22", "2222222");
			}
	
			@Override
			public void onAnimationEnd(Animation animation) {
				activity.findViewById(image1).setBackgroundResource(R.drawable.button_no_focus);
				activity.findViewById(image2).setBackgroundResource(0);
				view.setVisibility(View.GONE);
				digitsEditText.setFocusable(true);
				digitsEditText.requestFocus();
			}
		});
	}
	
	/**
	 * Uses the same press animation as ok. At the end it empties the EditText but leaves the
	 * keypad open and the clear key drawn as focused, so input can resume at once. The view
	 * argument is not read here.
	 */
	public static void onClearclickAnimation(View v, final int image1,
			final int image2,final View view) {
		AnimationUtil.keypadOkClickAnim(v, new Animation.AnimationListener(){
			 @Override
			 public void onAnimationStart(Animation animation) {
				 activity.findViewById(image1).setBackgroundResource(R.drawable.button_press);
				 activity.findViewById(image2).setBackgroundResource(0);
			 }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
	
			@Override
			public void onAnimationEnd(Animation animation) {
				activity.findViewById(image1).setBackgroundResource(R.drawable.custom_button_focus_li);
				activity.findViewById(image2).setBackgroundResource(R.drawable.custom_button_focus_wai);
				digitsEditText.setText("");
			}
		});
	}
	//模擬按鍵規則
	 private static void keyPressed(int keyCode) {
		 // The field only receives the event while it is shown. This matters because the call runs
		 // after an animation, by which time the field may have been hidden. Only an ACTION_DOWN
		 // event is built, and it is passed straight to the EditText's onKeyDown. The field's own
		 // key handling then decides the effect, for example removing a character for KEYCODE_DEL.
		 if(digitsEditText.isShown()){
				 KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
				 digitsEditText.onKeyDown(keyCode, event); 
		 }
	}
}
