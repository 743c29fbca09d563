/*
 * Turns images picked for the photo step into MediaStore images. A picture from another provider
 * is decoded and written back through the MediaStore, and a picture whose EXIF orientation says it
 * is rotated is decoded, turned upright with a Matrix and written as a new image. Both paths end
 * in writeToTempImageAndGetPathUri, which inserts the bitmap and returns its content uri.
 */
package com.bralavo.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/** Image helpers of the photo step: every image they hand back is in the device's MediaStore. */
public class UriUtil {

	/**
	 * A picked image that another app provides (e.g. a photos app) is copied into the MediaStore;
	 * null when it is already a MediaStore image or cannot be read.
	 */
	public static Uri getImageUrlWithAuthority(Context context, Uri uri) {
		// Null, authority-less and MediaStore uris return null, so a caller can use null as "keep
		// the uri it already has".
		if (uri == null || uri.getAuthority() == null || MediaStore.AUTHORITY.equals(uri.getAuthority())) return null;
		try {
			// The whole image is decoded into memory before it is written back, so a very large
			// picture can fail here and return null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that BitmapFactory cannot decode yields a null bitmap, which returns null
			// instead of inserting an empty image.
			return bitmap == null ? null : writeToTempImageAndGetPathUri(context, bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	/** The image turned upright as its EXIF orientation says; the same uri when it is upright. */
	public static Uri getCorrectUriImageRotation(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// The first stream is read only for the EXIF tags; a missing tag counts as
			// ORIENTATION_NORMAL.
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			in.close();
			// Only the three pure rotations are handled; mirrored or transposed orientations map
			// to 0 degrees and leave the image as it is.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) return uri;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// The filter flag smooths the rotated pixels; for 90 or 270 degrees the new bitmap has
			// width and height swapped.
			return writeToTempImageAndGetPathUri(context,
					Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		} catch (Exception e) {
			// Any read, decode or write failure keeps the caller's uri, so the image is used as it
			// was.
			return uri;
		}
	}

	/** Saves the bitmap as a MediaStore image and returns its content uri. */
	public static Uri writeToTempImageAndGetPathUri(Context context, Bitmap bitmap) {
		// Inserts with the title "Title" and no description; insertImage returns the new item's
		// content uri as text, or null when the insert fails.
		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
		return path == null ? null : Uri.parse(path);
	}
}
