/*
 * Declares an empty public class with no fields or methods.
 */
package tv.huan.sdk.pay2.update;

public class Update {
	
}
