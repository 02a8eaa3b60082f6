package net.qualemex.bests.icetool.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the music site's search URL. The site reads its keywords GBK-encoded, so "月光" becomes
 * query=%D4%C2%B9%E2 and a space becomes '+'.
 */
public class UrlEncoder {
	public static String buildSearchUrl(String keywords) {
		try {
			return "http://mp3.sogou.com/music.so?query=" + URLEncoder.encode(keywords, "GBK");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
