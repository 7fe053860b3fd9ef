package com.jalnono.MaxiDress.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalnono.MaxiDress.Util;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images in the background through a memory cache and a file cache. A bitmap is set only
 * when the view's tag is still its url, so a recycled view never shows an older image.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader shares one cache. Synchronized because pool threads write to it
	 * while the main thread reads.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Three download threads, shared by all instances.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final File cacheDir;
	/**
	 * Posts to the main looper, so setImageBitmap runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			// A cache hit is set at once with no tag check. A loaded image shows only when the
			// caller has set the view's tag to url first.
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				// A failed load leaves the view as it is and caches nothing, so the next call
				// tries again.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file is named after the url's hashCode, so the name can begin with a minus sign.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			Util.save(url, file);
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
