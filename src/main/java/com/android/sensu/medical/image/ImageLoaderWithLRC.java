/*
 * Keeps decoded bitmaps in one shared in-memory LRU cache that is sized in bytes, and loads
 * missing images on a two-thread pool: first from a local file, then over HTTP, saving downloads
 * to disk. Each load method checks the cache on the caller's thread and returns a hit at once. On
 * a miss the method returns null, and a worker later posts the bitmap to a Handler created on the
 * calling thread, which passes it to the listener. The ImageView variants tag the view with the
 * image key so that a late result for a reused view is dropped. cancelTask discards the pool, and
 * the next getThreadPool call builds a new one.
 */
package com.android.sensu.medical.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.sensu.medical.utils.FileUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderWithLRC {

	/**
	 * 对应存储目录分类
	 */
	public static final int OTHER_TYPE = 0;
	/**
	 * Selects how dealByObjectType saves a downloaded bitmap; any other value skips saving.
	 */
	public static final int USER_TYPE = 100;

	/**
	 * 图片缓存
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * 图片加载线程池
	 */
	private ExecutorService mImageThreadPool = null;

	/**
	 * Lazily created by getInstance; the public constructor can still create extra instances, each
	 * with its own cache.
	 */
	private static ImageLoaderWithLRC _instance;

	public ImageLoaderWithLRC() {

		// 计算可使用的最大内存
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Budget in bytes, matching sizeOf below; for example a 256 MB heap gives a cache of 32
		// MB.
		final int cacheSize = maxMemory / 8;
		// 取1/8最大内存作为最大缓存

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			// Charges each entry its pixel bytes, so a 100x100 ARGB_8888 bitmap (400 bytes per
			// row) counts as 40000.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 获取图片所占内存的大小
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

		};
	}

	/**
	 * The lock makes sure concurrent first callers create only one instance.
	 */
	private synchronized static void syncInit() {
		if (_instance == null) {
			_instance = new ImageLoaderWithLRC();
		}
	}

	public static ImageLoaderWithLRC getInstance() {
		if (_instance == null) {
			syncInit();
		}
		return _instance;
	}

	/**
	 * 获取图片下载线程池
	 */
	public ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (null == mImageThreadPool) {
					// At most two decodes or downloads run at once; further tasks wait in the
					// queue.
					mImageThreadPool = Executors.newFixedThreadPool(2);
				}

			}

		}

		return mImageThreadPool;
	}

	/**
	 * 内存缓存图片
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the bitmap already stored under a key, and keeps failed (null) loads out of the
		// cache.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从内存中获取图片
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 只界面显示sd卡中缓存的图片
	 */
	public Bitmap getImageFromSDCard(final String sdFilePath,
			final ImageView imgView, final onImageLoaderListener listener) {

		if (TextUtils.isEmpty(sdFilePath)) {
			return null;
		}

		// The tag is set before the lookup, so a cache hit still replaces any earlier key still
		// waiting on this view.
		imgView.setTag(sdFilePath);
		Bitmap bitmap = this.showCacheBitmap(sdFilePath);// 在内存缓存中找图片
		if (bitmap != null) {
			return bitmap;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Compares case-insensitively; String.valueOf turns a missing tag into "null",
				// which never matches a non-empty path.
				if (sdFilePath.equalsIgnoreCase(String.valueOf(imgView.getTag()))) {
					listener.onImageLoader((Bitmap) msg.obj, sdFilePath,
							imgView);
				}
			}
		};

		getThreadPool().execute(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				Bitmap bitmap = FileUtil.getBitmap(sdFilePath);
				// An unreadable or zero-byte file sends nothing here, so the listener is never
				// called for it.
				if (bitmap != null && bitmap.getByteCount() != 0) {
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
					addBitmapToMemoryCache(sdFilePath, bitmap);// 内存缓存
				}
			}
		});
		// On a miss the result arrives only through the listener, which is called without a null
		// check and so must be non-null.
		return null;
	}

	/**
	 * 下载imgView图片
	 */
	public Bitmap downloadImage(final int obj_type_id, final String sdFilePath,
			final String url, final ImageView imgView,
			final onImageLoaderListener listener) {
		if (TextUtils.isEmpty(url))
			return null;

		int b = url.toLowerCase(Locale.ENGLISH).indexOf(".png");
		final int picType = b > 0 ? 0 : 1;

		// fname serves as the cache key, the view tag and the file name under sdFilePath, which is
		// joined to it with no separator added.
		final String fname = FileUtil.getFilePathRemoveDomain(url);
		if (TextUtils.isEmpty(fname))
			return null;

		imgView.setTag(fname);// imageView 唯一 即保证滚动过程中不加载多个顺序无法固定的图片
		Bitmap bitmap = this.showCacheBitmap(fname);// 在内存缓存中找图片
		if (bitmap != null) {
			return bitmap;
		}
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (fname.equalsIgnoreCase(String.valueOf(imgView.getTag()))) {
					listener.onImageLoader((Bitmap) msg.obj, url, imgView);
				}
			}
		};

		getThreadPool().execute(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				Bitmap bitmap = FileUtil.getBitmap(sdFilePath + fname);
				if (bitmap != null && bitmap.getByteCount() != 0) {
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
					addBitmapToMemoryCache(fname, bitmap);// 内存缓存
				} else {
					// The result is posted even when it is null, so the listener also learns of a
					// failed download.
					Bitmap bitmap_new = HttpConnectionUtil.getBitmapByUrl(url,
							3);
					Message msg = handler.obtainMessage();
					msg.obj = bitmap_new;
					handler.sendMessage(msg);
					if (!TextUtils.isEmpty(fname)) {
						addBitmapToMemoryCache(fname, bitmap_new);// 内存缓存
						dealByObjectType(obj_type_id, sdFilePath, fname,
								bitmap_new, picType);
					}
				}
			}
		});

		return null;
	}

	/**
	 * 下载图片（无imgView）
	 */
	public Bitmap downloadImageNoImgView(final int obj_type_id,
			final String sdFilePath, final String url,
			final onImageLoaderListenerNoImgView listener) {
		// Same flow as downloadImage, but without a view tag, so every result reaches the
		// listener.
		if (TextUtils.isEmpty(url))
			return null;

		int b = url.toLowerCase(Locale.ENGLISH).indexOf(".png");
		final int picType = b > 0 ? 0 : 1;

		final String fname = FileUtil.getFilePathRemoveDomain(url);
		if (TextUtils.isEmpty(fname))
			return null;

		Bitmap bitmap = this.showCacheBitmap(fname);// 在内存缓存中找图片
		if (bitmap != null) {
			return bitmap;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (listener != null)
					listener.onImageLoader((Bitmap) msg.obj, url);
			}
		};

		getThreadPool().execute(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				Bitmap bitmap = FileUtil.getBitmap(sdFilePath + fname);
				if (bitmap != null && bitmap.getByteCount() != 0) {
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
					addBitmapToMemoryCache(fname, bitmap);// 内存缓存
				} else {
					Bitmap bitmap_new = HttpConnectionUtil.getBitmapByUrl(url,
							3);
					Message msg = handler.obtainMessage();
					msg.obj = bitmap_new;
					handler.sendMessage(msg);
					if (!TextUtils.isEmpty(fname)) {
						addBitmapToMemoryCache(fname, bitmap_new);// 内存缓存
						dealByObjectType(obj_type_id, sdFilePath, fname,
								bitmap_new, picType);
					}
				}
			}
		});

		return null;
	}

	/**
	 * 下载图片（无imgView），结果始终通过Handler回调
	 */
	public void downloadImageNoImgView2(final int obj_type_id,
			final String sdFilePath, final String url,
			final onImageLoaderListenerNoImgView listener) {
		// Every path, including empty input and cache hits, goes through this handler, so the
		// listener is always called later from the message queue and never during this call.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (listener != null)
					listener.onImageLoader((Bitmap) msg.obj, url);
			}
		};

		if (TextUtils.isEmpty(url)) {
			Message msg = handler.obtainMessage();
			msg.obj = null;
			handler.sendMessage(msg);
			return;
		}

		int b = url.toLowerCase(Locale.ENGLISH).indexOf(".png");
		final int picType = b > 0 ? 0 : 1;

		final String fname = FileUtil.getFilePathRemoveDomain(url);
		if (TextUtils.isEmpty(fname)) {
			Message msg = handler.obtainMessage();
			msg.obj = null;
			handler.sendMessage(msg);
			return;
		}

		Bitmap bitmap = this.showCacheBitmap(fname);// 在内存缓存中找图片
		if (bitmap != null) {
			Message msg = handler.obtainMessage();
			msg.obj = bitmap;
			handler.sendMessage(msg);
			return;
		}

		getThreadPool().execute(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				Bitmap bitmap = FileUtil.getBitmap(sdFilePath + fname);
				if (bitmap != null && bitmap.getByteCount() != 0) {
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
					addBitmapToMemoryCache(fname, bitmap);// 内存缓存
				} else {
					Bitmap bitmap_new = HttpConnectionUtil.getBitmapByUrl(url,
							3);
					Message msg = handler.obtainMessage();
					msg.obj = bitmap_new;
					handler.sendMessage(msg);
					if (!TextUtils.isEmpty(fname)) {
						addBitmapToMemoryCache(fname, bitmap_new);// 内存缓存
						dealByObjectType(obj_type_id, sdFilePath, fname,
								bitmap_new, picType);
					}
				}
			}
		});

	}

	/**
	 * 对SDCard进行操作
	 */
	private void dealByObjectType(int objectType, String sdFilePath,
			String fileName, Bitmap bitmap, int picType) {
		// Both known types currently save the same way.
		switch (objectType) {
		case USER_TYPE:
			FileUtil.saveBitmap(bitmap, sdFilePath, fileName, picType);
			break;
		case OTHER_TYPE:
			FileUtil.saveBitmap(bitmap, sdFilePath, fileName, picType);
			break;
		}
	}

	/**
	 * 界面只显示已缓存的图片
	 */
	@SuppressLint("NewApi")
	private Bitmap showCacheBitmap(String fileName) {

		// An empty name returns null without touching the cache.
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		Bitmap bitmap = getBitmapFromMemCache(fileName);
		if (bitmap != null) {
			return bitmap;
		}

		return null;
	}

	/**
	 * 关闭线程池
	 */
	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// shutdownNow interrupts running loads and drops queued ones, whose listeners then
			// never fire; clearing the field lets getThreadPool create a fresh pool.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

	/**
	 * The second argument is the URL for downloadImage, but the file path for getImageFromSDCard.
	 */
	public interface onImageLoaderListener {
		public void onImageLoader(Bitmap bitmap, String url, ImageView iv);
	}

	public interface onImageLoaderListenerNoImgView {
		public void onImageLoader(Bitmap bitmap, String url);
	}

}
