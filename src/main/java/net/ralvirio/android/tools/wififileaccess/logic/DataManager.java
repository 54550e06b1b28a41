/*
 * Static access layer that the servlets use for file and media lookups. init must run first: it
 * stores the root folder that holds the bluetooth and download subfolders, keeps the Context used
 * for MediaStore queries, and loads a fallback video icon from assets. The gallery methods query
 * MediaStore for images or videos and their thumbnails, stream originals by id, and write PNG
 * thumbnails. The folder methods list names and open streams; every stream opened by file name
 * passes through resolveInFolder, which rejects names that resolve outside their folder.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataManager {
	private static Context context;
	private static ByteArrayOutputStream bos = new ByteArrayOutputStream();

	static BitmapFactory bitmapFactory;
	private static File file;
	/**
	 * Fallback thumbnail for writeVideoThumb. It stays null when video.png cannot be read, and in
	 * that case no video thumbnail is written unless MediaStore returns a real one.
	 */
	static Bitmap viedoBitmap;

	public static void init(File file, Context context) {
		DataManager.file = file;
		DataManager.context = context;
		bitmapFactory = new BitmapFactory();

		try {
			viedoBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					"video.png"));
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public static File getFile() {
		return file;
	}

	public static File[] getFiles() {
		return file.listFiles();
	}

	/**
	 * Runs one MediaStore query for all images, then a separate thumbnail query for each image
	 * filtered on IMAGE_ID. The first thumbnail row found supplies thumbId and thumbPath; images
	 * without a thumbnail leave those fields unset. An empty gallery returns an empty list.
	 */
	public static List<GalleryFileInfo> getGalleryImagesNames() {

		List<GalleryFileInfo> galleryFileInfos = new ArrayList<GalleryFileInfo>();
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN, };
		Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = context.getContentResolver().query(externalUri,
				projection, "", null, "");

		Log.i("ListingImages", " query count=" + cur.getCount());

		if (cur.moveToFirst()) {
			int nameColumn = cur
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			int typeColumn = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
			int idcolumn = cur.getColumnIndex(MediaStore.Images.Media._ID);

			do {
				GalleryFileInfo galleryFileInfo = new GalleryFileInfo();
				galleryFileInfo.setId(cur.getString(idcolumn));
				galleryFileInfo.setName(cur.getString(nameColumn));
				galleryFileInfo.setType(cur.getString(typeColumn));
				String[] projectionthumbs = { MediaStore.Images.Thumbnails._ID,
						MediaStore.Images.Thumbnails.IMAGE_ID,
						MediaStore.Images.Thumbnails.DATA };

				Cursor thumbsCursor = context.getContentResolver().query(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						projectionthumbs,
						MediaStore.Images.Thumbnails.IMAGE_ID + "="
								+ galleryFileInfo.getId(), null, null);
				if (thumbsCursor.moveToFirst()) {

					int idColumn = thumbsCursor
							.getColumnIndex(MediaStore.Images.Thumbnails._ID);
					int dataColumn = thumbsCursor
							.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
					galleryFileInfo
							.setThumbId(thumbsCursor.getString(idColumn));
					galleryFileInfo.setThumbPath(thumbsCursor
							.getString(dataColumn));
				}
				thumbsCursor.close();

				galleryFileInfos.add(galleryFileInfo);
			} while (cur.moveToNext());
		}
		cur.close();
		return galleryFileInfos;
	}

	/**
	 * Looks the image up by _ID and opens a stream on the file path in its DATA column. If that
	 * file cannot be opened the next row is tried, and null is returned when no row opens. The
	 * cursor is closed on both return paths, and the caller owns the returned stream and must
	 * close it.
	 */
	public static FileInputStream getGalleryImageInputStream(String id) {

		FileInputStream in = null;
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.DATA, };

		Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = context.getContentResolver().query(externalUri,
				projection, MediaStore.Images.Media._ID + "=" + id, null, "");

		if (cur.moveToFirst()) {
			int dataColumn = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
			do {

				try {
					in = new FileInputStream(cur.getString(dataColumn));
					cur.close();
					
					return in;

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			} while (cur.moveToNext());
		}
		cur.close();
		return in;

	}

	/**
	 * Same two-step listing as for images, run against the video tables and VIDEO_ID. The column
	 * indexes are looked up with Images constants, which name the same shared MediaColumns and
	 * BaseColumns columns.
	 */
	public static List<GalleryFileInfo> getGalleryVideosNames() {
		List<GalleryFileInfo> galleryFileInfos = new ArrayList<GalleryFileInfo>();

		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATE_TAKEN, };
		Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		Cursor cur = context.getContentResolver().query(externalUri,
				projection, "", null, "");

		Log.i("ListingVideo", " query count=" + cur.getCount());

		if (cur.moveToFirst()) {
			int nameColumn = cur
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			int typeColumn = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
			int idcolumn = cur.getColumnIndex(MediaStore.Images.Media._ID);

			do {
				GalleryFileInfo galleryFileInfo = new GalleryFileInfo();
				galleryFileInfo.setId(cur.getString(idcolumn));
				galleryFileInfo.setName(cur.getString(nameColumn));
				galleryFileInfo.setType(cur.getString(typeColumn));
				String[] projectionthumbs = { MediaStore.Video.Thumbnails._ID,
						MediaStore.Video.Thumbnails.VIDEO_ID,
						MediaStore.Video.Thumbnails.DATA };

				Cursor thumbsCursor = context.getContentResolver().query(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						projectionthumbs,
						MediaStore.Video.Thumbnails.VIDEO_ID + "="
								+ galleryFileInfo.getId(), null, null);
				if (thumbsCursor.moveToFirst()) {

					int idColumn = thumbsCursor
							.getColumnIndex(MediaStore.Video.Thumbnails._ID);
					int dataColumn = thumbsCursor
							.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
					galleryFileInfo
							.setThumbId(thumbsCursor.getString(idColumn));
					galleryFileInfo.setThumbPath(thumbsCursor
							.getString(dataColumn));
				}
				thumbsCursor.close();

				galleryFileInfos.add(galleryFileInfo);
			} while (cur.moveToNext());
		}
		cur.close();
		return galleryFileInfos;

	}

	/**
	 * Video counterpart of getGalleryImageInputStream. It falls through to later rows the same way
	 * and returns null when none of them opens.
	 */
	public static FileInputStream getGalleryVideoInputStream(String id) {

		FileInputStream in = null;
		String[] projection = new String[] {
				MediaStore.Video.VideoColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.DATA, };

		Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = context.getContentResolver().query(externalUri,
				projection, MediaStore.Video.Media._ID + "=" + id, null, "");

		if (cur.moveToFirst()) {
			int dataColumn = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
			do {

				try {
					in = new FileInputStream(cur.getString(dataColumn));
					cur.close();
					return in;
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			} while (cur.moveToNext());
		}
		cur.close();
		return in;
	}

	/**
	 * Lists entry names in the bluetooth subfolder of the root folder, subfolders included, in
	 * whatever order listFiles returns them. A missing or unreadable folder, where listFiles gives
	 * null, yields an empty list.
	 */
	public static List<String> getBluetoothFiles() {
		List<String> names = new ArrayList<String>();
		File bluetoothFolder = new File(getFile(), "bluetooth");

		File[] files = bluetoothFolder.listFiles();
		if (files == null)
			files = new File[0];
		for (File file : files) {
			names.add(file.getName());
		}

		return names;

	}

	/**
	 * Returns null when the name resolves outside the bluetooth folder or opening fails, for
	 * example because the file does not exist. In that case the exception is only printed.
	 */
	public static FileInputStream getBluetoothFileInputStream(String name) {
		FileInputStream fileInputStream = null;
		File bluetoothFolder = new File(getFile(), "bluetooth");

		try {
			File file = resolveInFolder(bluetoothFolder, name);
			if (file != null)
				fileInputStream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileInputStream;
	}

	/**
	 * Same as getBluetoothFiles, but for the download subfolder.
	 */
	public static List<String> getDownloadsFiles() {
		List<String> names = new ArrayList<String>();
		File bluetoothFolder = new File(getFile(), "download");

		File[] files = bluetoothFolder.listFiles();
		if (files == null)
			files = new File[0];
		for (File file : files) {
			names.add(file.getName());
		}

		return names;

	}

	/**
	 * Download-folder counterpart of getBluetoothFileInputStream, with the same containment check
	 * and the same null result on failure.
	 */
	public static FileInputStream getDownloadsFileInputStream(String name) {
		FileInputStream fileInputStream = null;
		File bluetoothFolder = new File(getFile(), "download");

		try {
			File file = resolveInFolder(bluetoothFolder, name);
			if (file != null)
				fileInputStream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileInputStream;
	}

	/**
	 * Both ids must parse as longs. A parse failure or a missing thumbnail leaves b null, and the
	 * asset icon is used instead. PNG is lossless, so compress ignores the quality argument 0.
	 */
	public static void writeVideoThumb(String thumbId, String orgid,
			OutputStream output) {
		Bitmap b = null;
		try {
			b = MediaStore.Video.Thumbnails.getThumbnail(
					context.getContentResolver(), Long.parseLong(thumbId),
					Long.parseLong(orgid), MediaStore.Images.Thumbnails.MICRO_KIND,
					null);
		} catch (Exception e) {

		}

		if (b == null) {

			b = viedoBitmap;
		}

		if (b != null) {

			b.compress(Bitmap.CompressFormat.PNG, 0, output);
		}
	}

	public static void writeImageThumb(String thumbId, String orgid,
			OutputStream output) {

		Bitmap b = null;
		try {

			b = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), Long.parseLong(thumbId),
					Long.parseLong(orgid),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);

			// When no stored thumbnail exists, the full image is decoded and scaled to a tenth of
			// each side, so 4000 by 3000 becomes 400 by 300. Any failure in this block is
			// swallowed, and nothing is written if b is still null.
			if (b == null) {
				FileInputStream in = getGalleryImageInputStream(orgid);
				b = BitmapFactory.decodeStream(in);
				in.close();
				b = Bitmap
						.createScaledBitmap(b, b.getWidth() / 10, b.getHeight() / 10, false);
			}

		} catch (Exception e) {
		}

		if (b != null) {
			b.compress(Bitmap.CompressFormat.PNG, 0, output);
		}
	}

	public static List<String> getFolderFiles(String folder) {

		List<String> names = new ArrayList<String>();
		File file = new File(folder);
		File[] files = file.listFiles();
		if (files == null)
			files = new File[0];
		// File compares by abstract path name, so entries come out in path-string order. Only
		// regular files are kept, and a folder that cannot be listed gives an empty list.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile())
				names.add(f.getName());
		}

		return names;
	}

	public static List<String> listFoldersInPath(String folder) {

		List<String> names = new ArrayList<String>();
		File file = new File(folder);
		File[] files = file.listFiles();
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		// Same sorted listing as getFolderFiles, but keeping only directories; these fill the
		// subfolder select on the browser page.
		for (File f : files) {
			if (f.isDirectory())
				names.add(f.getName());
		}

		return names;
	}

	public static FileInputStream getBrowserFileInputStream(String folder,
			String name) {
		FileInputStream fileInputStream = null;
		

		try {
			// The folder is used exactly as given, so the containment check is made against the
			// caller's current folder.
			File file = resolveInFolder(new File(folder), name);
			if (file != null)
				fileInputStream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileInputStream;
	}

	/**
	 * Joins name onto folder and accepts the result only if its canonical path lies inside the
	 * folder's canonical path. Canonical paths resolve dot-dot and symbolic links, so a name such
	 * as ../x returns null.
	 */
	private static File resolveInFolder(File folder, String name)
			throws IOException {
		File child = new File(folder, name);
		String basePath = folder.getCanonicalPath();
		// The trailing separator makes the prefix test match whole path components: a base of
		// /sdcard/a becomes /sdcard/a/, so /sdcard/ab/x is rejected. A base of / already ends with
		// the separator and is left as it is.
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		if (!child.getCanonicalPath().startsWith(basePath))
			return null;
		return child;
	}

}
