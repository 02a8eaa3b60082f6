/*
 * Helpers for loading a resource drawable without decode-time density scaling, and for repairing
 * text whose GBK bytes were read as Latin-1.
 */
package net.qualemex.bests.icetool.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Random;

public class MiscUtil {
	
	private static Random random = new Random();
	private static boolean initialized = false;
	private static CharsetEncoder isoEncoder =	Charset.forName("ISO-8859-1").newEncoder();
	private static CharsetDecoder gbkDecoder =	Charset.forName("GBK").newDecoder();
	
	static public BitmapDrawable loadDrawable(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off the bitmap keeps the resource's pixel size, and sizing for the screen
		// is left to the drawable's target density.
		options.inScaled = false;
	    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
	    BitmapDrawable dr = new BitmapDrawable(context.getResources(), bitmap);
	    dr.setTargetDensity(context.getResources().getDisplayMetrics());
	    return dr;
	}
	
	public static String latin1ToGbk(String original) {
		String result;
		try {
			// Each char becomes one byte, and those bytes are then decoded as GBK; a char outside
			// ISO-8859-1 makes encoding throw, and the original string is returned unchanged.
			ByteBuffer latin1Bytes = isoEncoder.encode(CharBuffer.wrap(original));
			CharBuffer utf16Chars = gbkDecoder.decode(latin1Bytes);
			result = utf16Chars.toString();
		} catch (Exception e) {
			result = original;
		}
		return result;
	}
}
