/*
 * Stand-in for the GoLive payment plug-in's callback type (an outside SDK that is not available).
 * state 1 means paid; any other state is a failure, with log as the reason.
 */
package com.sellania.paysdk.aidl;

import java.io.Serializable;

public interface GoLiveCallBack extends Serializable {

	void callback(int state, String log);
}
