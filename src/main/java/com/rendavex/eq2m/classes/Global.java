package com.rendavex.eq2m.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * State and helpers shared by the screens: the one database, image loading and the
 * serialization of cache rows.
 */
public class Global {
	/** Set by MainActivity before any screen reads favorites or cached data. */
	public static DatabaseHelper database;

	/**
	 * Image through the database's image cache: the cached bytes when present, else the download,
	 * which is stored before it is decoded. Throws when the download fails.
	 */
	public static Bitmap getBitmapFromURL(String url) throws IOException {
		byte[] image = (byte[]) database.getCacheImage(url);
		if (image == null) {
			image = download(url);
			database.insertCacheImage(url, image);
		}
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * Plain download with no database, for the widget's service. Throws when the download fails.
	 */
	public static Bitmap getSignatureBitmapFromURL(String url) throws IOException {
		byte[] image = download(url);
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public static byte[] serializeObject(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	public static Object deserializeObject(byte[] b) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(EQ2API.timeout * 1000);
		connection.setReadTimeout(EQ2API.timeout * 1000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
