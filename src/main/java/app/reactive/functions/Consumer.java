package app.reactive.functions;

public interface Consumer<T> {
	void accept(T t) throws Exception;
}
