package app.reactive.exceptions;

/**
 * 多个异常合成的异常，属于程序错误
 */
public final class CompositeException extends RuntimeException {
}
