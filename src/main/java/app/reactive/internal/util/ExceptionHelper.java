package app.reactive.internal.util;

public final class ExceptionHelper {

	private ExceptionHelper() {
	}

	// Error 直接抛出，运行时异常原样返回，受检异常包成运行时异常
	public static RuntimeException wrapOrThrow(Throwable error) {
		if (error instanceof Error) {
			throw (Error) error;
		}
		if (error instanceof RuntimeException) {
			return (RuntimeException) error;
		}
		return new RuntimeException(error);
	}
}
