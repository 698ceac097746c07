/*
 * An ImageView that fetches a bitmap from a URL on a shared background pool and shows it on the UI
 * thread. A static LRU cache shared by all instances serves repeat URLs at once. The url field
 * remembers the latest request, so a late result for an earlier URL is dropped, which matters for
 * recycled list rows.
 */
package com.example.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程加载网络图片的 ImageView
 */
public class SmartImageView extends ImageView {
	/**
	 * Two worker threads shared by every instance; further requests wait in the queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(2);
	/**
	 * Without a sizeOf override the cache counts entries, so it keeps up to 20 bitmaps whatever
	 * their size.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
	private String url;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 先显示 loadingResource，加载成功显示图片，失败显示 fallbackResource
	 */
	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		this.url = url;
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// A null or malformed URL throws here, and the request ends with the fallback
					// image.
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				if (result != null) {
					// Only successful decodes are cached, so a failed URL is tried again on the
					// next call.
					cache.put(url, result);
				}
				post(new Runnable() {
					@Override
					public void run() {
						// 视图已换成别的地址时不再设置
						if (!Objects.equals(url, SmartImageView.this.url)) {
							return;
						}
						if (result != null) {
							setImageBitmap(result);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}
}
