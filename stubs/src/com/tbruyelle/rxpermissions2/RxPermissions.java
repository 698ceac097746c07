// Stand-in for RxPermissions (not the real library): asks Android for permissions and reports each one.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

	static final String TAG = "RxPermissions";

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	/** Reports each permission: the granted ones at once, the others after Android's answer. */
	public Observable<Permission> requestEach(String... permissions) {
		// Granted permissions come first, ahead of those Android is asked for; RxPermissions keeps
		// the requested order.
		return Observable.create(emitter -> {
			List<String> ask = new ArrayList<>();
			for (String p : permissions) {
				if (activity.checkPermission(p, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
					emitter.onNext(new Permission(true, false));
				} else if (Build.VERSION.SDK_INT < 23) {
					emitter.onNext(new Permission(false, false));
				} else {
					ask.add(p);
				}
			}
			if (ask.isEmpty()) {
				emitter.onComplete();
				return;
			}
			Asker asker = new Asker();
			asker.permissions = ask.toArray(new String[0]);
			asker.emitter = emitter;
			activity.getFragmentManager().beginTransaction().add(asker, TAG).commitAllowingStateLoss();
		});
	}

	/** A fragment without a view that asks, so the answer reaches it and not the activity. */
	public static class Asker extends Fragment {
		String[] permissions;
		ObservableEmitter<Permission> emitter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			if (permissions != null) requestPermissions(permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
			for (int i = 0; i < asked.length && emitter != null; i++) {
				boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
				emitter.onNext(new Permission(granted, !granted && shouldShowRequestPermissionRationale(asked[i])));
			}
			if (emitter != null) emitter.onComplete();
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
