package app.reactive.exceptions;

/**
 * 下游来不及处理时的异常，属于程序错误
 */
public final class MissingBackpressureException extends Exception {
}
