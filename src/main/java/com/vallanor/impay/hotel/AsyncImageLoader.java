/*
 * Each call starts a new thread that downloads through GeneralAsyncTask.fetch and decodes the
 * bytes, then posts the result through a Handler on the main looper.
 */
package com.vallanor.impay.hotel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.vallanor.impay.laterpay.GeneralAsyncTask;

/**
 * Loads an image in the background; the callback runs on the main thread, with null when the
 * image could not be had.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public static void loadBitmap(final String imageUrl, final ImageCallback callback) {
		// Bound to the main looper, so callers on any thread get the callback on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImage(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
	}

	private static Bitmap loadImage(String imageUrl) {
		byte[] bytes = GeneralAsyncTask.fetch(imageUrl, null);
		// A reply that is not an image also gives null, since decodeByteArray returns null for it.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
