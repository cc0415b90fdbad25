/*
 * Static helpers the screens share: orientation and screen size checks, trimming file names,
 * stream copies, strings in a chosen locale, view snapshots, subsampled and upright image loading,
 * fitting a list's height, and SHA-512 hex hashes. The only shared state is currentOrientation,
 * which setCurrentOrientation writes and isLandscape reads. Apart from that, the methods stand
 * alone and can be called in any order.
 */
package com.aldelix.measure;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static helpers for screen type, file names, stream copies, bitmaps and hashes.
 */
public final class Utils {

	private static final String TAG = "Utils";

	/**
	 * Both copy methods allocate a buffer of this size per call, so concurrent copies never share
	 * one.
	 */
	private static final int BUFFER_SIZE = 8192;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The orientation last reported by MainApplication.onConfigurationChanged; until the first
	 * report the system configuration is read.
	 */
	private static int currentOrientation = Configuration.ORIENTATION_UNDEFINED;

	private Utils() {
	}

	/**
	 * A device with a large or extra large screen counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits, and the sizes are ordered small, normal, large,
		// xlarge, so comparing with large accepts large and xlarge.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Same as isTablet(Context) for the activity the fragment is attached to.
	 */
	public static boolean isTablet(Fragment fragment) {
		// The fragment must be attached, or getActivity() is null and the lookup throws.
		return isTablet(fragment.getActivity());
	}

	public static void setCurrentOrientation(int orientation) {
		currentOrientation = orientation;
	}

	public static boolean isLandscape() {
		int orientation = currentOrientation;
		// Until the first orientation is recorded, the system's global configuration answers
		// instead.
		if (orientation == Configuration.ORIENTATION_UNDEFINED)
			orientation = Resources.getSystem().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The file name without its directory and without its extension: "/a/b/MEAS_x.xml" gives
	 * "MEAS_x". A name without a dot is returned whole.
	 */
	public static String getName(String path) {
		// For "/a/b/MEAS_x.xml" the last separator is at index 4, so the name starts at 5 and is
		// "MEAS_x.xml"; with no separator both indices are -1 and the whole string is kept.
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1);
		int dot = name.lastIndexOf('.');
		// Requiring the dot past index 0 keeps a name such as ".nomedia" whole; "a.b.csv" gives
		// "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getName(File file) {
		// getName() of a File already lacks the directory, so only the extension is removed.
		return getName(file.getName());
	}

	/**
	 * Copies the input to its end and closes the input. The output is left open, so it can be
	 * a zip entry or a socket stream that is written on afterwards.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			// read() returns -1 at the end, which ends the loop; a short read of fewer bytes than
			// the buffer simply writes those bytes.
			while ((n = in.read(buffer)) >= 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
	}

	/**
	 * Waits until the input delivers data, then copies what has arrived so far, without waiting
	 * for the end of the stream. At the end of the stream nothing is copied. Neither stream is
	 * closed, so a socket stays usable.
	 */
	public static void copyBlocking(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		// The first read blocks until data or the end arrives; at the end it returns -1, the loop
		// never runs and nothing is written.
		int n = in.read(buffer);
		while (n > 0) {
			out.write(buffer, 0, n);
			// available() gives the bytes readable without blocking; at zero the method returns
			// instead of waiting, so one call copies one burst of data.
			if (in.available() <= 0)
				break;
			n = in.read(buffer);
		}
	}

	/**
	 * An address typed without a scheme, e.g. "192.168.1.1", gets "http://" in front.
	 */
	public static String fixUrl(String url) {
		return url.contains("://") ? url : "http://" + url;
	}

	/**
	 * The string resource in the given locale, whatever the device language; a null locale gives
	 * the string of the current configuration.
	 */
	public static String getStringForLocale(Context context, Locale locale, int resId) {
		if (locale == null)
			return context.getString(resId);
		// A copy is changed, so the context's own configuration and language stay as they were.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration).getResources().getString(resId);
	}

	/**
	 * Draws the view into a bitmap of its size and writes it to the path in the given format.
	 *
	 * @return the written file
	 */
	public static File saveViewAsBitMap(View view, String path, Bitmap.CompressFormat format) throws IOException {
		// The view must already be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(path);
		OutputStream out = new FileOutputStream(file);
		try {
			// Quality 100 is the highest for lossy formats; PNG ignores the value.
			bitmap.compress(format, 100, out);
		} finally {
			// The stream is closed and the bitmap's memory freed even when compressing fails.
			out.close();
			bitmap.recycle();
		}
		return file;
	}

	/**
	 * Decodes an image file subsampled by a power of two so that it is not much larger than
	 * width x height, and turns it upright according to its EXIF orientation.
	 */
	public static Bitmap loadHugeBitmapCorrectlyOrientated(String path, int width, int height) {
		int rotation = 0;
		try {
			// Only the three pure rotations are mapped; mirrored orientations and a missing tag
			// leave the rotation at 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			Log.e(TAG, "exif read error", e);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		// A picture turned by 90 or 270 degrees is compared with the bounds the other way round.
		int imageWidth = rotation % 180 == 0 ? options.outWidth : options.outHeight;
		int imageHeight = rotation % 180 == 0 ? options.outHeight : options.outWidth;
		int sampleSize = 1;
		// For a 4000x3000 image and a 1000x700 target the factor grows to 2 (2000x1500) and 4
		// (1000x750) and stops before 8 (500 is below 1000), so the result never drops below the
		// target while the image is larger.
		while (imageWidth / (sampleSize * 2) >= width && imageHeight / (sampleSize * 2) >= height)
			sampleSize *= 2;

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode returns null to the caller unchanged.
		if (bitmap == null || rotation == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return its input unchanged; the original is freed only when a new
		// bitmap was made.
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}

	/**
	 * Sets the height of a list inside a scrolling parent to the sum of its rows and dividers, so
	 * all rows show without the list scrolling itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// An unspecified spec lets each row take its natural size.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated new rather than recycled, so this stays correct for rows of
			// different heights.
			View row = adapter.getView(i, null, listView);
			row.measure(unspecified, unspecified);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three rows of 50 pixels with 2-pixel dividers and padding of 4 and 4 give 150 + 4 + 8 =
		// 162; the max keeps an empty list at just its padding.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * The SHA-512 hash of the UTF-8 bytes of text as 128 lower-case hex digits.
	 */
	public static String calculateSHA512(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(UTF8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest)
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// The checked exception becomes an unchecked one, so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
