/*
 * Serializable record of one parsed search row: song, artist and album names, the song, lyric and
 * album links, and the raw size text. SearchTask fills it, and toString prints every field.
 */
package net.qualemex.bests.icetool.search;

import java.io.Serializable;

public class SearchResult implements Serializable
{
    public String song;
    public String artist;
    public String album;
    public String songUrl;
    public String lyricUrl;
    public String albumUrl;
    public String size;

    @Override
    public String toString()
    {
        // The labels use m-prefixed names that differ from the field names.
        return "SearchResult [mSong=" + song + ", mArtist=" + artist
                + ", mAlbum=" + album + ", mSongURL=" + songUrl + ", mLyricURL="
                + lyricUrl + ", mAlbumURL=" + albumUrl + ", mSize=" + size
                + "]";
    }

}
