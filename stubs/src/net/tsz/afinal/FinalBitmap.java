// Stand-in for afinal's FinalBitmap (not the real library): loads an image URL on a worker thread into an ImageView.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** The view keeps what it shows when the image can't be loaded. */
	public void display(ImageView view, String url) {
		// Nothing is cached, so each call downloads again; afinal's FinalBitmap keeps memory and
		// disk caches.
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) main.post(() -> view.setImageBitmap(bitmap));
			} catch (IOException e) {
				Log.w("FinalBitmap", "cannot load " + url, e);
			}
		}, "FinalBitmap").start();
	}
}
