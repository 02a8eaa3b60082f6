package net.qualemex.bests.icetool.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the art service's album and artist lookups. The album answer names its image in an
 * image element of size "extralarge", the artist answer in a size element named "extralarge".
 */
public class SearchRequestBuilder {
	private static final String SERVICE_URL = "http://ws.audioscrobbler.com/2.0/?method=";

	public static String albumInfoUrl(String artist, String album) {
		return SERVICE_URL + "album.getinfo&artist=" + encode(artist) + "&album=" + encode(album);
	}

	public static String artistInfoUrl(String artist) {
		return SERVICE_URL + "artist.getimages&artist=" + encode(artist);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
