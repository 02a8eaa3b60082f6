/* Stand-in of the music web site and of the art service, answering from stubs/data/catalogue.txt. */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v23Tag;

/**
 * An HTTP server on 127.0.0.1 that the JVM uses as its HTTP proxy (http.proxyHost/http.proxyPort),
 * so the app's own absolute URLs reach it. It answers by path, whatever the host:
 * /music.so?query=&page= (search pages in GB2312, PAGE_SIZE songs to a page), /down.so?id= (the
 * link page), /mp3/ID.mp3 (the audio), /lyric.so?id= (the lyric page), /2.0/?method=album.getinfo
 * or artist.getimages (art lookups) and /art/RRGGBB.png (the art).
 */
public final class MusicSite {
	public static final int PAGE_SIZE = 4;
	/** MPEG-1 Layer III, 32 kbit/s, 32000 Hz, mono: 144 bytes and 1152 samples a frame. */
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x18, (byte) 0xC0 };
	private static final int FRAME_SIZE = 144;

	private static List<String[]> songs;

	private MusicSite() {
	}

	/** Starts the site on 127.0.0.1 once per JVM and points http.proxyHost/http.proxyPort at it. */
	public static synchronized void start() {
		// Robolectric loads this class afresh in each sandbox, so the JVM-wide mark is a property
		if (System.getProperty("host.musicsite.port") != null) {
			return;
		}
		try {
			songs = readCatalogue();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", MusicSite::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "music-site");
				t.setDaemon(true);
				return t;
			}));
			// the server's dispatcher thread takes its daemon flag from the thread that starts it
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			String port = String.valueOf(server.getAddress().getPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("host.musicsite.port", port);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String[]> readCatalogue() throws IOException {
		List<String[]> list = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MusicSite.class.getResourceAsStream("/catalogue.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#") && !line.isEmpty()) {
					list.add(line.split("\t", -1));
				}
			}
		}
		return list;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = exchange.getRequestHeaders().getFirst("Host");
			String path = uri.getPath();
			// the site takes its parameters GBK-encoded, the art service UTF-8
			Map<String, String> params = params(uri.getRawQuery(), path.equals("/2.0/") ? "UTF-8" : "GBK");
			String[] song = song(params.get("id"));
			if (path.equals("/music.so")) {
				int page = Integer.parseInt(params.getOrDefault("page", "1"));
				sendText(exchange, 200, searchPage(params.getOrDefault("query", ""), page), "text/html; charset=gb2312", "GB2312");
			} else if (path.equals("/down.so")) {
				sendText(exchange, song == null ? 404 : 200, song == null ? "" : "<html><body><div class=\"linkbox\">"
						+ "<a href=\"http://" + host + "/mp3/" + params.get("id") + ".mp3\" target=\"_blank\">"
						+ html(song[0] + " - " + song[1]) + "</a></div></body></html>", "text/html; charset=gb2312", "GB2312");
			} else if (path.equals("/lyric.so")) {
				boolean found = song != null && !song[4].isEmpty();
				sendText(exchange, found ? 200 : 404, found ? "<html><body><h1>" + html(song[0])
						+ "</h1><div class=\"lyrbox\" id=\"lyric\">" + html(song[4]).replace(" / ", "<br>")
						+ "</div></body></html>" : "", "text/html; charset=gb2312", "GB2312");
			} else if (path.startsWith("/mp3/") && path.endsWith(".mp3")) {
				sendAudio(exchange, song(path.substring(5, path.length() - 4)));
			} else if (path.equals("/2.0/")) {
				sendText(exchange, 200, artAnswer(host, params), "text/xml; charset=utf-8", "UTF-8");
			} else if (path.startsWith("/art/") && path.endsWith(".png")) {
				byte[] png = png(Integer.parseInt(path.substring(5, path.length() - 4), 16));
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
			} else {
				sendText(exchange, 404, "", "text/html", "UTF-8");
			}
		} catch (RuntimeException e) {
			sendText(exchange, 400, "", "text/html", "UTF-8");
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> params(String query, String charset) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return params;
	}

	/** The song of a 1-based id, or null. */
	private static String[] song(String id) {
		try {
			return songs.get(Integer.parseInt(id) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The songs whose title, artist or album hold the keyword (ignoring case), one page of them. */
	private static String searchPage(String keyword, int page) throws IOException {
		List<Integer> found = new ArrayList<>();
		String key = keyword.toLowerCase(Locale.ROOT);
		for (int i = 0; i < songs.size(); i++) {
			String[] s = songs.get(i);
			if (!key.isEmpty() && (s[0] + "\n" + s[1] + "\n" + s[2]).toLowerCase(Locale.ROOT).contains(key)) {
				found.add(i + 1);
			}
		}
		int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">"
				+ "<title>" + html(keyword) + "</title></head><body>\n<p>" + found.size() + " 首歌曲</p>\n"
				+ "<table id=\"songlist\" class=\"songlist\">\n<tr><th>选择</th><th>歌名</th><th>歌手</th><th>专辑</th>"
				+ "<th>本地</th><th>试听</th><th>下载</th><th>歌词</th><th>大小</th><th>添加</th></tr>\n");
		for (int n = (page - 1) * PAGE_SIZE; n >= 0 && n < Math.min(found.size(), page * PAGE_SIZE); n++) {
			int id = found.get(n);
			String[] s = songs.get(id - 1);
			b.append("<tr>\n<td class=\"check\"><input type=\"checkbox\" value=\"").append(id).append("\"></td>\n")
					.append("<td class=\"name\"><a href=\"javascript:void(0)\" title=\"").append(gbk(s[0]))
					.append("\" onClick=\"o2('id=").append(id).append("');return false;\">").append(html(s[0])).append("</a></td>\n")
					.append("<td class=\"singer\"><a href=\"/music.so?query=").append(gbk(s[1])).append("\" title=\"")
					.append(gbk(s[1])).append("\">").append(html(s[1])).append("</a></td>\n")
					.append("<td class=\"album\"><a href=\"/music.so?query=").append(gbk(s[2])).append("\" title=\"")
					.append(gbk(s[2])).append("\">").append(html(s[2])).append("</a></td>\n")
					.append("<td class=\"local\"></td>\n")
					.append("<td class=\"listen\"><a href=\"javascript:void(0)\" onClick=\"o2('id=").append(id)
					.append("');return false;\">试听</a></td>\n")
					.append("<td class=\"url\"><a href=\"javascript:void(0)\" onClick=\"window.open('/down.so?id=").append(id)
					.append("','_blank');return false;\">下载</a></td>\n<td class=\"lyric\">")
					.append(s[4].isEmpty() ? "" : "<a href=\"/lyric.so?id=" + id + "\" target=\"_blank\">歌词</a>")
					.append("</td>\n<td nowrap>").append(String.format(Locale.US, "%.2fM", audioLength(s) / 1048576.0))
					.append("<!--size--></td>\n<td class=\"add\"><a href=\"javascript:void(0)\">添加</a></td>\n</tr>\n");
		}
		b.append("</table>\n");
		if (pages > 1) {
			String href = "<a href=?query=" + gbk(keyword) + "&page=";
			b.append("<div class=\"p\">");
			if (page > 1) {
				b.append(href).append(page - 1).append(" class=\"music_page_up\">上一页</a> ");
			}
			b.append("<span>").append(page).append("/").append(pages).append("</span>");
			if (page < pages) {
				b.append(" ").append(href).append(page + 1).append(" class=\"music_page_down\">下一页</a>");
			}
			b.append("</div>\n");
		}
		return b.append("</body></html>\n").toString();
	}

	/** album.getinfo names its image in image size="extralarge"; artist.getimages in size name="extralarge". */
	private static String artAnswer(String host, Map<String, String> params) {
		String method = params.get("method");
		String artist = params.getOrDefault("artist", "");
		String album = params.getOrDefault("album", "");
		for (String[] s : songs) {
			if ("album.getinfo".equals(method) && s[1].equalsIgnoreCase(artist) && s[2].equalsIgnoreCase(album)) {
				return "<lfm status=\"ok\"><album><name>" + html(s[2]) + "</name><artist>" + html(s[1]) + "</artist>\n"
						+ "<image size=\"extralarge\">" + artUrl(host, s[1] + "/" + s[2]) + "</image>\n</album></lfm>";
			}
			if ("artist.getimages".equals(method) && s[1].equalsIgnoreCase(artist)) {
				return "<lfm status=\"ok\"><images artist=\"" + html(s[1]) + "\"><image><sizes>\n"
						+ "<size name=\"extralarge\" width=\"64\" height=\"64\">" + artUrl(host, s[1]) + "</size>\n"
						+ "</sizes></image></images></lfm>";
			}
		}
		return "<lfm status=\"failed\"><error code=\"6\">not found</error></lfm>";
	}

	private static String artUrl(String host, String name) {
		return String.format("http://%s/art/%06x.png", host, name.hashCode() & 0xFFFFFF);
	}

	private static int frames(String[] song) {
		return (int) Math.ceil(Integer.parseInt(song[3]) * 32000 / 1152.0);
	}

	private static int audioLength(String[] song) throws IOException {
		return tag(song).length + frames(song) * FRAME_SIZE;
	}

	private static byte[] tag(String[] song) throws IOException {
		try {
			ID3v23Tag tag = new ID3v23Tag();
			tag.setField(FieldKey.TITLE, song[0]);
			tag.setField(FieldKey.ARTIST, song[1]);
			tag.setField(FieldKey.ALBUM, song[2]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			tag.write(out);
			return out.toByteArray();
		} catch (org.jaudiotagger.tag.FieldDataInvalidException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The ID3v2 tag, then silent frames for the song's length. Answers "Range: bytes=N-" with 206,
	 * and an If-Match of another ETag with 412.
	 */
	private static void sendAudio(HttpExchange exchange, String[] song) throws IOException {
		if (song == null) {
			sendText(exchange, 404, "", "text/html", "UTF-8");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag(song));
		byte[] frame = new byte[FRAME_SIZE];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		for (int i = frames(song); i > 0; i--) {
			out.write(frame);
		}
		byte[] audio = out.toByteArray();
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		String etag = "\"" + Integer.toHexString(song[0].hashCode()) + "-" + audio.length + "\"";
		String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
		// An If-Match of * or of a list of tags gets 412 here unless it equals the one tag
		// exactly, whereas HTTP lets * match any current body and a list match by any of its
		// members.
		if (ifMatch != null && !ifMatch.equals(etag)) {
			sendText(exchange, 412, "", "text/html", "UTF-8");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("ETag", etag);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > 0 && from < audio.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (audio.length - 1) + "/" + audio.length);
		}
		from = from < audio.length ? from : 0;
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, audio.length - from);
		exchange.getResponseBody().write(audio, from, audio.length - from);
	}

	private static void sendText(HttpExchange exchange, int status, String text, String type, String charset)
			throws IOException {
		byte[] body = text.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	private static String gbk(String text) throws IOException {
		return URLEncoder.encode(text, "GBK");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 64 x 64 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < 64; y++) {
				z.write(0);
				for (int x = 0; x < 64; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
