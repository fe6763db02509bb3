/*
 * Starts scale animations on a View, every one pivoting on the view's centre (0.5 relative to
 * itself on both axes). Focus helpers come in pairs where one's end scale is the other's start
 * scale (1 to 1.1, 1 to 1.03, 0.94 to 1). Because setFillAfter keeps the end scale, the two calls
 * of a pair must alternate or the view jumps to the other size. The click helpers hand the
 * caller's AnimationListener to the set, catch any exception and return whether the animation
 * started. The keypad focus helpers and keypadClickAnim call bringToFront first.
 */
package tv.huan.sdk.pay2.been;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 焦点与点击缩放动画的工具类
 */
public class AnimationUtil {

	/**
	 * Grows from normal to 1.1 and leaves the view drawn at 1.1; itemFocusAnimSmallGrid starts
	 * from 1.1 to undo it.
	 */
	public static void itemFocusAnimBigGrid(View v) {
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1, 1.1f, 1, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// Passing true makes the set share its interpolator with the scale animation added to it.
		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		// Without this the view would snap back to its normal size as soon as the animation ends.
		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}

	public static void itemFocusAnimSmallGrid(View v) {
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}

	/**
	 * Grows from 0.94 back to full size, undoing the 0.94 that itemFocusAnimSmall leaves in place.
	 */
	public static void itemFocusAnimBig(View v) {
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(0.94f, 1, 0.94f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}

	/**
	 * Shrinks to 0.94 and holds there until itemFocusAnimBig runs.
	 */
	public static void itemFocusAnimSmall(View v) {
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1f, 0.94f, 1f, 0.94f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}
	
	/**
	 * Plays a 600 ms bouncing grow from 0.94 to 1 and passes the listener to the set, so follow-up
	 * work can wait for the end callback. Returns false only if building or starting the animation
	 * throws, for example a NullPointerException from v.getContext() when v is null. No fill-after
	 * is needed because the end scale is already 1.
	 */
	public static boolean itemClickAnim(final View v,Animation.AnimationListener animationListener) {
		boolean isOK = false;
		try {
			ScaleAnimation scaleAnim = null;
			scaleAnim = new ScaleAnimation(0.94f, 1, 0.94f, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			AnimationSet animationSet = new AnimationSet(true);

			// Since the set shares its interpolator, this bounce curve drives the scale child;
			// loading it needs the view's Context.
			animationSet.setInterpolator(v.getContext(), android.R.anim.bounce_interpolator);

			animationSet.addAnimation(scaleAnim);
			
			animationSet.setDuration(600);
			animationSet.setAnimationListener(animationListener);

			v.startAnimation(animationSet);
			
			isOK = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			isOK =  false;
		}

		return isOK;
	}

	/**
	 * bringToFront runs first so the enlarged key draws over its neighbours instead of under them.
	 */
	public static void keypadFocusAnimBigGrid(View v) {
		v.bringToFront();
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1, 1.1f, 1, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}

	public static void keypadFocusAnimSmallGrid(View v) {
		v.bringToFront();
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}
	
	/**
	 * Smaller 1.03 growth; keypadOkFocusAnimSmallGrid and keypadOkClickAnim both start from 1.03
	 * to bring it back to 1.
	 */
	public static void keypadOkFocusAnimBigGrid(View v) {
		v.bringToFront();
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1, 1.03f, 1, 1.03f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}

	public static void keypadOkFocusAnimSmallGrid(View v) {
		v.bringToFront();
		ScaleAnimation scaleAnim = null;
		scaleAnim = new ScaleAnimation(1.03f, 1f, 1.03f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scaleAnim);

		animationSet.setFillAfter(true);

		v.startAnimation(animationSet);
	}
	
	/**
	 * Grows the key to 1.1 in 100 ms and keeps it there. bringToFront sits outside the try, so a
	 * null view throws here instead of returning false.
	 */
	public static boolean keypadClickAnim(final View v,Animation.AnimationListener animationListener) {
		boolean isOK = false;
		v.bringToFront();
		try {
			ScaleAnimation scaleAnim = null;
			scaleAnim = new ScaleAnimation(1, 1.1f, 1, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			AnimationSet animationSet = new AnimationSet(true);

			animationSet.addAnimation(scaleAnim);
			
			animationSet.setDuration(100);

			animationSet.setFillAfter(true);

			animationSet.setAnimationListener(animationListener);

			v.startAnimation(animationSet);
			
			isOK = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			isOK =  false;
		}

		return isOK;
	}
	
	/**
	 * Shrinks from 1.03 back to normal in 100 ms and keeps that size, without calling
	 * bringToFront; returns false if starting throws.
	 */
	public static boolean keypadOkClickAnim(final View v,Animation.AnimationListener animationListener) {
		boolean isOK = false;
		try {
			ScaleAnimation scaleAnim = null;
			scaleAnim = new ScaleAnimation(1.03f, 1, 1.03f, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			AnimationSet animationSet = new AnimationSet(true);

			animationSet.addAnimation(scaleAnim);
			
			animationSet.setDuration(100);

			animationSet.setFillAfter(true);

			animationSet.setAnimationListener(animationListener);

			v.startAnimation(animationSet);
			
			isOK = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			isOK =  false;
		}

		return isOK;
	}
	
	/**
	 * Same bouncing 0.94-to-1 grow as itemClickAnim, but over 100 ms instead of 600 ms.
	 */
	public static boolean buttonClickAnim(final View v,Animation.AnimationListener animationListener) {
		boolean isOK = false;
		try {
			ScaleAnimation scaleAnim = null;
			scaleAnim = new ScaleAnimation(0.94f, 1, 0.94f, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			AnimationSet animationSet = new AnimationSet(true);

			animationSet.setInterpolator(v.getContext(), android.R.anim.bounce_interpolator);

			animationSet.addAnimation(scaleAnim);
			
			animationSet.setDuration(100);
			animationSet.setAnimationListener(animationListener);

			v.startAnimation(animationSet);
			
			isOK = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			isOK =  false;
		}

		return isOK;
	}
}
