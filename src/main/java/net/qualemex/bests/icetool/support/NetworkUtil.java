/*
 * Checks connectivity and downloads whole HTTP responses into memory as text or as a bitmap. The
 * two text fetchers never throw and return an empty string on any failure, while fetchBitmap
 * returns null. Each one closes its streams through closeQuietly, and the byte-based downloads
 * share copyStream.
 */
package net.qualemex.bests.icetool.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline; only an active
		// network that reports itself available gives true.
		if (manager == null) {
			System.out.println("**** newwork is off");
			return false;
		}
		
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null) {
			System.out.println ("**** newwork is off");
			return false;
		}
		
		if (networkinfo.isAvailable()) {
			System.out.println ("**** newwork is on");
			return true;
		} else {
			System.out.println ("**** newwork is off");
			return false;
		}
	}
	
	public static boolean isWifiConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A missing WifiInfo is treated as address 0, so Wi-Fi counts as connected only when it is
		// enabled and holds a nonzero address.
		int ipAddress = (wifiInfo == null ? 0 : wifiInfo.getIpAddress());
		
		if (wifiManager.isWifiEnabled() && ipAddress != 0) {
			System.out.println ("**** WIFI is on");
			return true;
		} else {
			System.out.println ("**** WIFI is off");
			return false;
		}
	}
	
	public static String fetchText(String textUrl) {
		String result = "";
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			URL url = new URL(textUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty ("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			urlConnection.setDoInput(true);
			in = new BufferedInputStream(urlConnection.getInputStream(), 4096);
		
			// The body is collected in memory first so it is decoded to a string in one step.
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			copyStream(in, out);
			// The buffered stream may still hold up to 4096 bytes, and without this flush
			// toByteArray would miss the tail of the page.
			out.flush();
			final byte[] data = dataStream.toByteArray();
			// Decoded with the platform default charset, unlike fetchGb2312Text.
			result = new String(data);
		} catch (Exception e) {
			// Any failure, such as a malformed URL or an HTTP error status making getInputStream
			// throw, is printed and leaves the empty string as the result.
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		
		return result;
	}
	
	public static String fetchGb2312Text(String textUrl) {
		String result = "";
		InputStreamReader reader = null;
		
		try {
			URL url = new URL(textUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty ("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			urlConnection.setDoInput(true);
			// The reader decodes the body as GB2312 while reading, so no raw byte buffer is
			// needed.
			reader = new InputStreamReader(urlConnection.getInputStream(), "GB2312");
			StringBuilder chars = new StringBuilder(4096);
			char[] buf = new char[4096];
			int len;
			// read returns -1 at end of stream, and until then chunks of up to 4096 chars are
			// appended.
			while ((len = reader.read(buf, 0, buf.length)) > 0) {
				chars.append(buf, 0, len);
			}
			result = chars.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
			closeQuietly(null);
		}
		
		return result;
	}
	
	public static Bitmap fetchBitmap (String imgUrl) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			in = new BufferedInputStream(new URL(imgUrl).openStream(), 4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			copyStream(in, out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			
			// decodeByteArray itself returns null when the bytes are not a decodable image, so
			// null covers both network and format failures.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}
	
	/**
	 * Ignores null so it can run in finally blocks before a stream was opened, and swallows close
	 * errors so they do not replace the result.
	 */
	private static void closeQuietly (Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			// do nothing
		}
	}
	
	private static void copyStream (InputStream in, OutputStream out) throws IOException {
		// Copies in 4096-byte chunks until read returns -1. The output is not flushed here, so
		// callers flush before reading what was written.
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
	}
}
