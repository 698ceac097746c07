package app.reactive;

/**
 * 可观察的数据源（插件钩子只用到类型本身）
 */
public abstract class Observable<T> {
}
