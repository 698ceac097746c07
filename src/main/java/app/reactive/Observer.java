package app.reactive;

/**
 * 观察者（插件钩子只用到类型本身）
 */
public interface Observer<T> {
}
