// Stand-in for afinal's FinalActivity (not the real library): an Activity whose setContentView fills the @ViewInject fields.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	/**
	 * Only this overload injects; afinal's FinalActivity also injects after setContentView(View)
	 * and setContentView(View, LayoutParams).
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject == null) continue;
				View view = findViewById(inject.id());
				f.setAccessible(true);
				try {
					f.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				// click names a void m(View) of the activity; without one the view keeps its own listener.
				Method m = inject.click().isEmpty() || view == null ? null : clickMethod(inject.click());
				if (m != null) view.setOnClickListener(v -> call(m, v));
			}
		}
	}

	private Method clickMethod(String name) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private void call(Method m, View v) {
		try {
			m.invoke(this, v);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
