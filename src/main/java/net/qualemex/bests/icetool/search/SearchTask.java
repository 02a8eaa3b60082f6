/*
 * Runs a music search in the background. It builds or takes a page URL, fetches the page as GB2312
 * text and cuts out the song list table. It then walks the table row by row, turning each row into
 * a SearchResult through the parse helpers and sending it to the listener as progress. After the
 * rows, it reads the pager block into a PageInfo and publishes that last. When the task ends, it
 * posts message 2 to the handler once and reports success or failure to the listener. All parsing
 * is substring search between fixed markers.
 */
package net.qualemex.bests.icetool.search;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import net.qualemex.bests.icetool.support.NetworkUtil;
import net.qualemex.bests.icetool.support.UrlEncoder;
import net.qualemex.bests.icetool.cache.Escaper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SearchTask extends AsyncTask
{
    /**
     * Set to null on cancel; every callback checks it before use.
     */
    private TaskListener listener = null;
    /**
     * Gets one message with what 2 when the task ends, then is dropped so it is never signalled
     * twice.
     */
    private Handler handler = null;

    public SearchTask(TaskListener listener, Handler handler)
    {
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Finds the last next-page marker, then the last "href=" before it. It takes the unquoted
     * value up to the next space and prefixes it with the fixed search page address. For example,
     * in `<a href=?p=2 class=music_page_down>` the value is "?p=2". A missing marker, href or
     * space, or an empty value, gives null.
     */
    private static String extractNextPageUrl(String pagerText)
    {
        int lasttextIdx = pagerText.lastIndexOf("music_page_down");
        if (lasttextIdx == -1)
            return null;

        int lasthrefIdx = pagerText.lastIndexOf("href=", lasttextIdx);
        if (lasthrefIdx == -1)
            return null;

        int nexthrefIdx = pagerText.indexOf(" ", lasthrefIdx + "href=".length());

        if (nexthrefIdx == -1)
            return null;

        String nexturl = pagerText.substring(lasthrefIdx + "href=".length(), nexthrefIdx);
        if (nexturl.length() > 0)
        {

            nexturl = "http://mp3.sogou.com/music.so" + nexturl;
        }
        else
        {
            nexturl = null;
        }

        return nexturl;
    }

    /**
     * Returns the text strictly between the first open at or after start and the first close after
     * that open, or null if either is missing. Markers are excluded, so callers that move past a
     * match must add the marker lengths themselves. For example, ("x<b>y</b>", 0, "<b>", "</b>")
     * gives "y".
     */
    public static String substringBetweenFrom(String string, int start, String open, String close)
    {
        int openHere = string.indexOf(open, start);
        if (openHere < 0)
            return null;

        int closeHere = string.indexOf(close, openHere + open.length());
        if (closeHere < 0)
            return null;

        return string.substring(openHere + open.length(), closeHere);
    }

    /**
     * Same extraction as extractNextPageUrl, but it is anchored on the first occurrence of the
     * fixed label text instead of the last marker, still using the nearest "href=" before it.
     */
    private static String extractPreviousPageUrl(String pagerText)
    {
        int textIdx = pagerText.indexOf("上一页");
        if (textIdx == -1)
            return null;

        int lasthrefIdx = pagerText.lastIndexOf("href=", textIdx);
        if (lasthrefIdx == -1)
            return null;

        int nexthrefIdx = pagerText.indexOf(" ", lasthrefIdx + "href=".length());

        if (nexthrefIdx == -1)
            return null;

        String prevurl = pagerText.substring(lasthrefIdx + "href=".length(), nexthrefIdx);
        if (prevurl.length() > 0)
        {

            prevurl = "http://mp3.sogou.com/music.so" + prevurl;
        }
        else
        {
            prevurl = null;
        }

        return prevurl;
    }

    /**
     * Searches from position 0; see substringBetweenFrom for the null cases.
     */
    public static String substringBetween(String string, String open, String close)
    {
        return substringBetweenFrom(string, 0, open, close);
    }

    /**
     * Sets song from the first title attribute and songUrl from the o2('...') argument appended to
     * the fixed listen address. Returns false as soon as either is missing, leaving item partly
     * filled. The name is then decoded from GBK percent-encoding, stripped of tags and passed
     * through Escaper.
     */
    private static boolean parseTitle(String titleText, SearchResult item)
    {
        item.song = substringBetween(titleText, "title=\"", "\"");
        if (item.song == null)
            return false;

        item.songUrl = substringBetween(titleText, "onClick=\"o2('", "');");
        if (item.songUrl == null)
            return false;

        item.songUrl = "http://ting.mbox.sogou.com/listenV2.jsp?" + item.songUrl;

        try
        {
            item.song = URLDecoder.decode(item.song, "GBK");
            // The lazy pattern removes each tag on its own, so "<b>Hi</b> all" becomes "Hi all"
            // and the text between tags is kept.
            item.song = item.song.replaceAll("\\<.*?>", "");
            item.song = Escaper.escape(item.song);

        }
        catch (UnsupportedEncodingException e)
        {
            // An unsupported charset is only printed; true is still returned, with song as far as
            // it got.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Works like parseTitle for the name only, but trims before removing tags; a missing title
     * attribute is its only failure.
     */
    private static boolean parseArtist(String artistText, SearchResult item)
    {
        item.artist = substringBetween(artistText, "title=\"", "\"");
        if (item.artist == null)
            return false;

        try
        {
            item.artist = URLDecoder.decode(item.artist, "GBK");
            item.artist = item.artist.trim();
            item.artist = item.artist.replaceAll("\\<.*?>", "");
            item.artist = Escaper.escape(item.artist);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Needs both a title and an href attribute. album gets the decoded, trimmed, tag-free and
     * escaped title, and albumUrl the raw href.
     */
    private static boolean parseAlbum(String albumText, SearchResult item)
    {
        item.album = substringBetween(albumText, "title=\"", "\"");
        if (item.album == null)
            return false;

        item.albumUrl = substringBetween(albumText, "href=\"", "\"");
        if (item.albumUrl == null)
            return false;

        try
        {
            item.album = URLDecoder.decode(item.album, "GBK");
            item.album = item.album.trim();
            item.album = item.album.replaceAll("\\<.*?>", "");
            item.album = Escaper.escape(item.album);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Takes the first window.open('...',' argument and prefixes the site address. It overwrites
     * the songUrl that parseTitle set, so a published item carries this link, and a row without
     * one is skipped.
     */
    private static boolean parseSongUrl(String urlText, SearchResult item)
    {
        item.songUrl = substringBetween(urlText, "window.open('", "','");
        if (item.songUrl == null)
            return false;

        item.songUrl = "http://mp3.sogou.com" + item.songUrl;

        return true;
    }

    /**
     * Always returns true because the lyric link is optional. lyricUrl ends null when the cell has
     * no anchor or the anchor has no href; otherwise it is the href joined to the site address.
     */
    private static boolean parseLyricUrl(String lyricText, SearchResult item)
    {
        item.lyricUrl = substringBetween(lyricText, "<a", "</a>");
        if (item.lyricUrl == null)
            return true;

        item.lyricUrl = substringBetween(item.lyricUrl, "href=\"", "\"");
        if (item.lyricUrl == null)
            return true;

        item.lyricUrl = "http://mp3.sogou.com" + item.lyricUrl;

        return true;
    }

    /**
     * params[0] picks the source: "1" builds a search URL from the keywords in params[1], and "2"
     * uses params[1] as a ready URL. Anything else returns 0. Also returns 0 when the page can't
     * be fetched or lacks the songlist table or a header row. Otherwise returns 1, even when no
     * row parses.
     */
    protected Integer searchInBackground(String... params)
    {
        String searchType = params[0];
        String searchUrl = "";
        if (searchType.equals("1"))
        {
            String searchKeywords = params[1];
            searchUrl = UrlEncoder.buildSearchUrl(searchKeywords);
        }
        else if (searchType.equals("2"))
        {
            searchUrl = params[1];
        }
        else
        {
            return 0;
        }
        // A null page from the fetch ends the search as failed.
        String page = NetworkUtil.fetchGb2312Text(searchUrl);
        if (page == null)
            return 0;

        // Truncate page (convenience)
        String pageText = substringBetween(page, "<table id=\"songlist\"", "</table>");
        if (pageText == null)
            return 0;

        // index is a position in pageText, while offset below is a position inside one row.
        int index = 0;

        // Skip header
        String headertext = substringBetweenFrom(pageText, index, "<th", "</tr>");
        if (headertext == null)
            return 0;
        // Only the header content length is added, not its markers or its position, so the row
        // search starts no later than the header's end.
        index += headertext.length();

        // For each
        String songtext = substringBetweenFrom(pageText, index, "<tr", "</tr>");
        while (songtext != null)
        {
            // A row that fails to parse is skipped
            do
            {
                // Each row gets a fresh item, so a partly filled item from a skipped row is never
                // published.
                int offset = 0;
                // Begin song
                SearchResult item = new SearchResult();

                // Check block
                String checktext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                // The first cell only has to exist; its content is not read.
                if (checktext == null)
                    break;
                // 8 is the length of "<td" plus "</td>"; when a cell starts exactly at offset, the
                // next search begins just past its close.
                offset += checktext.length() + 8;

                // Title block
                String titletext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                if (titletext == null)
                    break;
                offset += titletext.length() + 8;
                // The parsers get the cell content only, which still includes the rest of the
                // opening td tag and its attributes.
                if (!SearchTask.parseTitle(titletext, item))
                    break;

                // Artist block
                String artisttext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                if (artisttext == null)
                    break;
                offset += artisttext.length() + 8;
                if (!SearchTask.parseArtist(artisttext, item))
                    break;

                // Album block
                String albumtext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                if (albumtext == null)
                    break;
                offset += albumtext.length() + 8;
                if (!SearchTask.parseAlbum(albumtext, item))
                    break;

                // Local block
                String localtext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                // The local and operator cells must exist, but their text is not used.
                if (localtext == null)
                    break;
                offset += localtext.length() + 8;

                String operatortext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                if (operatortext == null)
                    break;
                offset += operatortext.length() + 8;

                // URL block; the song URL is looked up in the whole row
                String urltext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                if (urltext == null)
                    break;
                offset += urltext.length() + 8;
                if (!SearchTask.parseSongUrl(songtext, item))
                    break;

                // Lyric block
                String lyrictext = substringBetweenFrom(songtext, offset, "<td", "</td>");
                if (lyrictext == null)
                    break;
                offset += lyrictext.length() + 8;
                // The result is ignored because it is always true; a missing lyric link leaves
                // lyricUrl null.
                SearchTask.parseLyricUrl(lyrictext, item);

                // Size text
                String sizeText = substringBetweenFrom(songtext, offset, "<td nowrap>", "<!--size");
                // The size cell must open with exactly "<td nowrap>" and contain a "<!--size"
                // comment; the text between them becomes size as is, untrimmed.
                if (sizeText == null)
                    break;
                item.size = sizeText;
                // 19 is 11 for "<td nowrap>" plus 8 for "<!--size".
                offset += sizeText.length() + 19;

                // Trailing block
                String trailingText = substringBetweenFrom(songtext, offset, "<td", "</td>");
                // A row is published only if one more cell follows the size.
                if (trailingText == null)
                    break;
                offset += trailingText.length() + 8;

                // Done song
                publishProgress(item);
            }
            while (false);
            // Reached after every row, parsed or not, because break only leaves the do block. Like
            // the header step, it adds content length only, so the next search starts before this
            // row's end.
            index += songtext.length();

            // Next song
            songtext = substringBetweenFrom(pageText, index, "<tr", "</tr>");
        }

        // Begin
        String pagerText = substringBetween(page, "<div class=\"p\"", "</div>");
        System.out.println("pagerText" + pagerText);
        // A PageInfo is published even without a pager block, with both links null, and always
        // after every row, so the listener gets it last.
        PageInfo pageInfo = new PageInfo();

        if (pagerText != null)
        {
            pageInfo.nextPageUrl = extractNextPageUrl(pagerText);
            pageInfo.previousPageUrl = extractPreviousPageUrl(pagerText);
        }
        // Done search
        publishProgress(pageInfo);

        // Success here only means the table and header were found; the number of rows published
        // may be zero.
        return 1;
    }

    /**
     * Sends message what 2 at most once, because the handler is set to null after sending. It then
     * reports failed as true for any value other than 1.
     */
    protected void deliverSearchResult(Integer success)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
            handler = null;
        }

        if (listener != null)
        {
            listener.onFinished(success != 1);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // execute must be given a String[] (type first, then keywords or URL), or this cast fails.
        return searchInBackground((String[]) params);
    }

    @Override
    protected void onCancelled()
    {

        // Only the listener is cleared. A cancelled AsyncTask calls onCancelled instead of
        // onPostExecute, so no handler message is sent in that case.
        listener = null;
    }

    @Override
    protected void onPostExecute(Object success)
    {
        deliverSearchResult((Integer) success);
    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before the background search starts, so onStarted comes before any
        // result.
        if (listener != null)
        {
            listener.onStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Object... items)
    {
        if (listener != null)
        {
            // Each publishProgress passes one object, so only items[0] is examined; its runtime
            // type picks the callback, and any other type is ignored.
            if (SearchResult.class.isInstance(items[0]))
            {
                listener.onSearchResult((SearchResult) items[0]);
            }
            else if (PageInfo.class.isInstance(items[0]))
            {
                listener.onDetailResult((PageInfo) items[0]);
            }
        }
    }
}
