/*
 * Callbacks for a remote call: onTaskStarted before the request is sent, onTaskComplete with its
 * result.
 */
package com.sellania.android.framework.remote;

import android.content.Context;

public interface ITaskListener {

	public void onTaskStarted(Context context);

	public void onTaskComplete(final ReturnInfo returnInfo);
}
