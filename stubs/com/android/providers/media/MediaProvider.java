// Stand-in for the device's media store, the provider behind MediaStore.AUTHORITY that the
// media scanner fills: an in-memory SQLite database of the images and videos found under the
// external storage folder when it is created, with a thumbnails row pointing at each file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String kind : new String[] { "images", "video" }) {
			db.execSQL("CREATE TABLE " + kind + "_media (_id INTEGER PRIMARY KEY, mime_type TEXT,"
					+ " bucket_display_name TEXT, _display_name TEXT, datetaken INTEGER, _data TEXT)");
			db.execSQL("CREATE TABLE " + kind + "_thumbnails (_id INTEGER PRIMARY KEY, "
					+ (kind.equals("images") ? "image_id" : "video_id") + " INTEGER, _data TEXT)");
		}
		scan(Environment.getExternalStorageDirectory());
		return true;
	}

	private void scan(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			if (file.isDirectory())
				scan(file);
			else if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
				String kind = mime.startsWith("image/") ? "images" : "video";
				ContentValues values = new ContentValues();
				values.put("mime_type", mime);
				values.put("bucket_display_name", folder.getName());
				values.put("_display_name", file.getName());
				values.put("datetaken", file.lastModified());
				values.put("_data", file.getAbsolutePath());
				long id = db.insert(kind + "_media", null, values);
				ContentValues thumb = new ContentValues();
				thumb.put(kind.equals("images") ? "image_id" : "video_id", id);
				thumb.put("_data", file.getAbsolutePath());
				db.insert(kind + "_thumbnails", null, thumb);
			}
		}
	}

	/** content://media/external/images/media is the table images_media, and so on. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2),
				projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Stores nothing and returns null in this stub, unlike the real media provider, which adds the
	 * row and returns its Uri.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and returns 0 here, where the real provider deletes matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
