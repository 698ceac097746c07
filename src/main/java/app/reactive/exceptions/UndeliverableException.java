package app.reactive.exceptions;

/**
 * 无法送达订阅者的异常，包着原来的异常
 */
public final class UndeliverableException extends IllegalStateException {

	public UndeliverableException(Throwable cause) {
		super(cause);
	}
}
