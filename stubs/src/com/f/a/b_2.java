// Stand-in for an obfuscated runtime-permission helper (not the vendor's code): asks Android for permissions and reports each one.
package com.f.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import b.a.c.d;

public class b_2 {

	private final Activity activity;
	private String[] permissions;

	public b_2(Activity activity) {
		this.activity = activity;
	}

	/** The permissions to ask for. */
	public b_2 b(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/** Reports each permission: the granted ones at once, the others after Android's answer. */
	public void a(d<a_2> callback) {
		List<String> ask = new ArrayList<>();
		for (String p : permissions) {
			if (activity.checkPermission(p, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
				callback.a(new a_2(true, false));
			} else if (Build.VERSION.SDK_INT < 23) {
				callback.a(new a_2(false, false));
			} else {
				ask.add(p);
			}
		}
		if (ask.isEmpty()) return;
		Asker asker = new Asker();
		asker.permissions = ask.toArray(new String[0]);
		asker.callback = callback;
		activity.getFragmentManager().beginTransaction().add(asker, "b_2").commitAllowingStateLoss();
	}

	/** A fragment without a view that asks, so the answer reaches it and not the activity. */
	public static class Asker extends Fragment {
		String[] permissions;
		d<a_2> callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			if (permissions != null) requestPermissions(permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
			for (int i = 0; i < asked.length && callback != null; i++) {
				boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
				callback.a(new a_2(granted, !granted && shouldShowRequestPermissionRationale(asked[i])));
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
