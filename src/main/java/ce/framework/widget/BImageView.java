package ce.framework.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import ce.framework.core.util.Logger;
import ce.framework.core.util.NetUtil;
import ce.framework.core.util.StreamUtil;
import ce.framework.core.util.Utils;
import ce.zshop.base.AndroidApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * ImageView that loads its image from a URL or an absolute file path. Decoded bitmaps go into one
 * memory cache shared by all instances.
 */
public class BImageView extends ImageView {
	private static LruCache<String, Bitmap> mMemoryCache;
	private static final String TAG = "BImageView";
	String url = null;
	boolean isRecycle;
	boolean isCorners;
	int cornersPx;
	int width, height;
	private OnImageBitmapListener mListener;
	static {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception.

		// Use 1/8th of the available memory for this memory cache.
		final int memoryClass = ((ActivityManager) AndroidApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// memoryClass is in megabytes and the cache limit is in bytes. For example, 64 gives 64
		// * 1024 * 1024 / 8 = 8,388,608 bytes.
		int cacheSize = 1024 * 1024 * memoryClass / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts the cache in bytes rather than entries. For example, 100 rows of 400
				// bytes count as 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public BImageView(Context context) {
		super(context);
	}

	public BImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept; a later one for the same key is not cached.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The sample factor comes from the shorter side only. For example, a 2000x1000 image asked
		// for at 500x500 gives round(1000 / 500) = 2.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	static Bitmap decodeSampledBitmap(String imagePath, int reqWidth,
			int reqHeight) throws FileNotFoundException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the factor
		// can be chosen first.
		BitmapFactory.decodeFile(imagePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// Throws FileNotFoundException when the path does not exist.
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
				new File(imagePath), ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(),
					null, options);
		} finally {
			StreamUtil.release(pfd);
		}

	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void recycle() {
		// The memory cache is keyed by the MD5 of the URL.
		Bitmap bitmap = mMemoryCache.remove(Utils.md5(url));
		if (bitmap != null)
			bitmap.recycle();
		// Any pending request for this view will now recycle its result instead of caching or
		// showing it, until the view is given a new URL.
		isRecycle = true;
	}

	public void setCorners(int pixels) {
		isCorners = true;
		cornersPx = pixels;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (mListener != null)
			bm = mListener.onSetImageBitmap(bm);
		super.setImageBitmap(bm);
	}

	public void setOnImageBitmapListener(OnImageBitmapListener mListener) {
		this.mListener = mListener;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setURL(String url) {
		// An empty URL is ignored, and the previous URL and image stay in place.
		if (TextUtils.isEmpty(url)) return;
		this.url = url;
		isRecycle = false;
		// Memory-cache entries are keyed by the MD5 of the URL, the same key ImageRequest stores
		// under.
		final Bitmap bitmap = getBitmapFromMemCache(Utils.md5(url));
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			new ImageRequest(this).execute(url);
		}
	}

	public interface OnImageBitmapListener {
		Bitmap onSetImageBitmap(Bitmap bm);
	}

	static class ImageRequest extends AsyncTask<String, Void, Bitmap> {
		final BImageView imageView;

		private String fileName;
		private String mUrl;

		ImageRequest(BImageView imageView) {
			this.imageView = imageView;
		}

		private Bitmap decodeBitmap(String filePath) throws FileNotFoundException {
			long begin = System.currentTimeMillis();
			Bitmap bm = null;
			// The sampled decode is used only when both target sizes are positive; otherwise the
			// full image is decoded.
			if (imageView.height > 0 && imageView.width > 0)
				bm = BImageView.decodeSampledBitmap(filePath, imageView.width,
						imageView.height);
			else
				bm = BitmapFactory.decodeFileDescriptor(Utils
						.getFileDescriptor(filePath));

			if (bm != null && imageView.isCorners)
				bm = Utils.toRoundCorner(bm, imageView.cornersPx);
			Logger.d(TAG, "execute time = " + (System.currentTimeMillis() - begin));
			return bm;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			mUrl = urls[0];
			fileName = Utils.md5(mUrl);
			File f = null;
			Bitmap bmap = null;
			OutputStream out = null;
			try {
				// A leading "/" marks a local file. It is decoded directly and never copied to the
				// disk cache.
				if (mUrl.startsWith("/")) {
					bmap = decodeBitmap(mUrl);
					return bmap;
				}
				f = new File(AndroidApplication.getCacheDirPath(), fileName);
				// A disk-cache hit that fails to decode falls through to a fresh download.
				if (f.exists()) {
					bmap = decodeBitmap(f.getAbsolutePath());
					if (bmap != null)
						return bmap;
				}

				if (NetUtil.hasNetwork(imageView.getContext())) {
					URL url = new URL(mUrl);
					Logger.d(TAG, "image url = " + imageView.url);
					// Overwrites the cache file. It stays absent when there is no network.
					out = new FileOutputStream(f);
					// Open input stream to read file and copy it to the cache file
					StreamUtil.bufferedInToOutStream((InputStream) url.getContent(), out);
				}

			} catch (Exception e) {
				Logger.e(TAG, e);
				// A download broken off partway leaves no partly written cache file behind.
				if (out != null)
					f.delete();
			} catch (OutOfMemoryError e) {
				// OutOfMemoryError is logged too, so a large image leaves bmap null instead of
				// ending the task.
				Logger.e(TAG, e);
			} finally {
				StreamUtil.release(null, out);
			}

			// Decode whatever ended up in the cache file
			try {
				// Decodes the file just downloaded. After a failed download it is gone.
				if (f != null && f.exists())
					bmap = decodeBitmap(f.getAbsolutePath());
			} catch (Exception e) {
				Logger.e(TAG, e);
			} catch (OutOfMemoryError e) {
				Logger.e(TAG, e);
			}

			return bmap;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			if (bm == null)
				return;
			// The view was recycled meanwhile, so the bitmap is freed rather than kept.
			if (imageView.isRecycle)
				bm.recycle();
			else {
				imageView.addBitmapToMemoryCache(fileName, bm);
				// The view may have moved on to another URL while this request ran; only a
				// matching result is displayed.
				if (mUrl.equals(imageView.url)) {
					imageView.setImageBitmap(bm);
				}
			}
		}

		private static final String TAG = BImageView.TAG;
	}

}
