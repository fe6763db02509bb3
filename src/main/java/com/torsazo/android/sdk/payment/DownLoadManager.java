/*
 * Declares an empty public class that has no fields or methods.
 */
package com.torsazo.android.sdk.payment;

public class DownLoadManager {
}
