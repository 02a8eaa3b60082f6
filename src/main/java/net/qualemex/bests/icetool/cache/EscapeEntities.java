package net.qualemex.bests.icetool.cache;

import java.io.IOException;
import java.io.Writer;

/**
 * HTML entity names. escape writes each character that has a name as &name; and all other text,
 * such as Chinese, as it is: "Salt & Café" gives "Salt &amp; Caf&eacute;".
 */
class EscapeEntities {
	static final EscapeEntities DEFAULT = new EscapeEntities();

	/** Names of the characters 160 to 255, in order. */
	private static final String[] ISO8859_1 = { "nbsp", "iexcl", "cent", "pound", "curren", "yen",
			"brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg",
			"plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm",
			"raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde",
			"Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave",
			"Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml",
			"times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
			"agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave",
			"eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve",
			"oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc",
			"uuml", "yacute", "thorn", "yuml" };

	private static String entityName(char c) {
		switch (c) {
		case '"':
			return "quot";
		case '&':
			return "amp";
		case '<':
			return "lt";
		case '>':
			return "gt";
		}
		return (c >= 160 && c <= 255) ? ISO8859_1[c - 160] : null;
	}

	void escape(Writer writer, String str) throws IOException {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String name = entityName(c);
			if (name == null) {
				writer.write(c);
			} else {
				writer.write('&');
				writer.write(name);
				writer.write(';');
			}
		}
	}
}
