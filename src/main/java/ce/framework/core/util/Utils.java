/*
 * Stateless helpers: the last path segment of a URL, an MD5 hex digest, a read-only file
 * descriptor for a path, and a rounded-corner copy of a bitmap.
 */
package ce.framework.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {

	/**
	 * The URL's last path segment, e.g. "a.apk" for "http://host/x/a.apk".
	 */
	public static String getUrlFileName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
		// gives an empty string.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The string's MD5, as 32 hex digits.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Signum 1 reads the 16 digest bytes as a positive number, and %032x pads with leading
			// zeros, so a digest that starts with a zero byte still yields 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 to be present, so a failure here is unexpected; a null
			// str also lands here, wrapped as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public static FileDescriptor getFileDescriptor(String path) throws FileNotFoundException {
		// Opens the file read-only; a missing path throws FileNotFoundException to the caller.
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY)
				.getFileDescriptor();
	}

	/**
	 * A copy of the bitmap with its corners rounded to the given radius in pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, so the corners outside it stay transparent in the
		// ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
