/*
 * Serializable holder for three public string fields: version, packages, downloadUrl.
 */
package com.sellania.android.framework.ext;

import java.io.Serializable;

public class Version implements Serializable{
	private static final long serialVersionUID = 1L;

	public String version;
	public String packages;
	public String downloadUrl;
}
