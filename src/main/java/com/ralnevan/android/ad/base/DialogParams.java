/*
 * Three public flags that start false and are set by the caller.
 */
package com.ralnevan.android.ad.base;

/**
 * How a web dialog loads a URL.
 */
public final class DialogParams {
	public boolean useTimeout;
	public boolean showDialog;
	public boolean restart;
}
