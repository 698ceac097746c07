/*
 * Provides global, swappable hooks for reactive code: one for errors that cannot be delivered, one
 * that can replace an Observer at subscribe time, and one that can replace an Observable when it
 * is assembled. Each hook is a volatile static field that is read once into a local before use, so
 * a handler swapped on another thread cannot turn null between the null check and the call. When
 * no hook is set, the hook methods return their input unchanged. Failures thrown by a hook are
 * rethrown through ExceptionHelper.wrapOrThrow.
 */
package app.reactive.plugins;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.util.ExceptionHelper;

/**
 * 反应式插件
 */
public final class ReactivePlugins {

    /**
     * Optional sink for reportError; while it is null, errors go to the current thread's
     * uncaught-exception handler.
     */
    static volatile Consumer<? super Throwable> errorHandler;

    /**
     * The error is normalised first and then offered to errorHandler. If that handler throws, its
     * own exception is printed and sent to the uncaught handler, and then control falls through so
     * the original error is also reported the same way.
     */
    public static void reportError(Throwable error) {
        Consumer<? super Throwable> f = errorHandler;

        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else {
            // Exceptions that look like library or usage bugs pass through unchanged; anything
            // else, for example an IOException, is wrapped in UndeliverableException.
            if (!isBugException(error)) {
                error = new UndeliverableException(error);
            }
        }

        if (f != null) {
            try {
                f.accept(error);
                return;
            } catch(Throwable e) {
                e.printStackTrace();
                sendToUncaughtHandler(e);
            }

        }


        error.printStackTrace();
        sendToUncaughtHandler(error);
    }

    /**
     * Matching uses instanceof, so subclasses count too: an IllegalArgumentException subclass such
     * as NumberFormatException is also treated as a bug and is left unwrapped.
     */
    static boolean isBugException(Throwable error) {
        if (error instanceof OnErrorNotImplementedException) {
            return true;
        }
        if (error instanceof MissingBackpressureException) {
            return true;
        }
        if (error instanceof IllegalStateException) {
            return true;
        }
        if (error instanceof NullPointerException) {
            return true;
        }
        if (error instanceof IllegalArgumentException) {
            return true;
        }
        if (error instanceof CompositeException) {
            return true;
        }
        return false;
    }

    static void sendToUncaughtHandler(Throwable error) {
        Thread t = Thread.currentThread();
        // This goes to the handler set on the current thread or, when none is set, to its thread
        // group, which is the normal destination for uncaught exceptions.
        t.getUncaughtExceptionHandler().uncaughtException(t, error);
    }


    static volatile BiFunction<? super Observable, ? super Observer, ? extends Observer> subscribeHandler;


    /**
     * Lets the hook substitute the Observer that will actually be subscribed; the cast back to
     * Observer<? super T> is unchecked.
     */
    public static <T> Observer<? super T> hookSubscribe(Observable<T> onSubscribe, Observer<? super T> subscriber) {
        BiFunction<? super Observable, ? super Observer, ? extends Observer> f = subscribeHandler;
        if (f != null) {
            return (Observer<? super T>)applyBiFunctionHook(f, onSubscribe, subscriber);
        }
        return subscriber;
    }

    static volatile Function<? super Observable, ? extends Observable> observableHandler;

    public static <T> Observable<T> hookObservable(Observable<T> onAssemble) {
        Function<? super Observable, ? extends Observable> f = observableHandler;
        if (f != null) {
            return (Observable<T>)applyFunctionHook(f, onAssemble);
        }
        return onAssemble;
    }

    /**
     * Hook functions may throw checked exceptions, so this helper turns them into exceptions that
     * callers without a throws clause can propagate.
     */
    static <T, R> R applyFunctionHook(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    static <T, U, R> R applyBiFunctionHook(BiFunction<T, U, R> f, T t, U u) {
        try {
            return f.apply(t, u);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }
}
