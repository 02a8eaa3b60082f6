/*
 * Callbacks for a search: start, text messages, then a finish with a failed flag.
 */
package net.qualemex.bests.icetool.search;

public interface SearchCallback
{
    public abstract void onSearchStart();

    public abstract void onMessage(String message);

    public abstract void onSearchFinished(boolean failed);

}
