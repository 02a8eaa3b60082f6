/*
 * Escapes strings through EscapeEntities.DEFAULT. escape writes into a new StringWriter sized at
 * 1.5 times the input and returns its text. escapeTo writes into a Writer the caller supplies.
 */
package net.qualemex.bests.icetool.cache;

import java.io.StringWriter;
import java.io.Writer;

public class Escaper {
	public static String escape(String val){
		StringWriter writer;
		try {
			if(val == null) {
				return null;
			}
			// A 10-character input starts with a 15-character buffer.
			writer = new StringWriter((int) (val.length() * 1.5));
			escapeTo(writer, val);
			return writer.toString();		
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public static void escapeTo(Writer writer, String val){		
		if (writer == null) {
			throw new IllegalArgumentException("The Writer must not be null.");
		}
		if(val == null){
			return;
		}
		try{
			EscapeEntities.DEFAULT.escape(writer, val);
		} catch (Exception e){}
	}
}
