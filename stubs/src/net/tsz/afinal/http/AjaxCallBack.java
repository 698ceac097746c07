// Stand-in for afinal's AjaxCallBack (not the real library): request callbacks, each a no-op until overridden.
package net.tsz.afinal.http;

/**
 * afinal's also has onLoading progress.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
