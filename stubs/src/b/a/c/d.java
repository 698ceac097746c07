// Stand-in for an obfuscated one-method callback (a consumer; not the vendor's code): receives one value.
package b.a.c;

public interface d<T> {
	void a(T t);
}
