/*
 * Checks how ReactivePlugins routes errors and applies its observable and subscribe hooks. The
 * test sees reportError through the current thread's uncaught-exception handler, which it
 * replaces, and it sets the hooks as static fields directly. That state is static and outlives a
 * test, so restore puts the original thread handler back and clears all three fields after each
 * test.
 */
package app.reactive.plugins;

import static org.junit.Assert.*;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.observers.TestObserver;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Error reporting and the two hooks. */
public class ReactivePluginsTest {
	private final List<Throwable> caught = new ArrayList<>();
	/**
	 * Captured when JUnit creates the test instance, which happens once per test method, so each
	 * test restores the handler that was in place before it.
	 */
	private final Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.currentThread().setUncaughtExceptionHandler(old);
		ReactivePlugins.errorHandler = null;
		ReactivePlugins.subscribeHandler = null;
		ReactivePlugins.observableHandler = null;
	}

	@Test
	public void reportErrorWrapsOnlyNonBugs() {
		Thread.currentThread().setUncaughtExceptionHandler((t, e) -> caught.add(e));
		IOException io = new IOException("net");
		ReactivePlugins.reportError(io);
		IllegalArgumentException bug = new IllegalArgumentException("bug");
		ReactivePlugins.reportError(bug);
		ReactivePlugins.reportError(null);
		// An IOException arrives wrapped in UndeliverableException with the original as its cause,
		// an IllegalArgumentException arrives unwrapped, and a null report arrives as a
		// NullPointerException.
		assertTrue(caught.get(0) instanceof UndeliverableException);
		assertSame(io, caught.get(0).getCause());
		assertSame(bug, caught.get(1));
		assertTrue(caught.get(2) instanceof NullPointerException);
		// with a handler set, the handler gets it and the thread does not
		ReactivePlugins.errorHandler = e -> caught.add(e);
		ReactivePlugins.reportError(bug);
		// The count is four, not five: the handler received the error and the thread's handler did
		// not.
		assertEquals(4, caught.size());
	}

	@Test
	public void hooksApplyWhenSet() {
		Observable<String> o = Observable.just("o");
		Observer<String> s = new TestObserver<>();
		// With no hooks set, both calls return their argument itself.
		assertSame(o, ReactivePlugins.hookObservable(o));
		assertSame(s, ReactivePlugins.hookSubscribe(o, s));
		Observable<String> other = Observable.just("other");
		Observer<String> otherS = new TestObserver<>();
		ReactivePlugins.observableHandler = x -> other;
		ReactivePlugins.subscribeHandler = (x, y) -> otherS;
		assertSame(other, ReactivePlugins.hookObservable(o));
		assertSame(otherS, ReactivePlugins.hookSubscribe(o, s));
		// The hook throws a checked exception, which must reach the caller wrapped in a
		// RuntimeException whose cause is that exception.
		ReactivePlugins.observableHandler = x -> { throw new IOException("hook"); };
		try {
			ReactivePlugins.hookObservable(o);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}
}
