// Stand-in for RxPermissions' Permission (not the real library): one permission's answer.
package com.tbruyelle.rxpermissions2;

/**
 * Unlike RxPermissions' Permission, it carries no name field.
 */
public class Permission {

	public final boolean granted;
	/** Refused, and Android would show a rationale (the user did not tick "don't ask again"). */
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}
}
