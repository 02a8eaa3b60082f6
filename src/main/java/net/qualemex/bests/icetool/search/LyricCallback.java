/*
 * Callbacks for a lyric lookup: start, text messages, then a finish flag.
 */
package net.qualemex.bests.icetool.search;

public interface LyricCallback
{
    public abstract void onLyricStart();

    public abstract void onMessage(String str);

    public abstract void onFinished(boolean failed);

}
