package net.qualemex.bests.icetool.search;

/**
 * Listener for a search's start, its text messages and its end.
 */
public interface SearchCallback
{
    public abstract void onStart();

    public abstract void onMessage(String message);

    public abstract void onFinished2(boolean succeed);

}
