package app.reactive.exceptions;

/**
 * 订阅时未处理 onError，属于程序错误
 */
public final class OnErrorNotImplementedException extends RuntimeException {
}
