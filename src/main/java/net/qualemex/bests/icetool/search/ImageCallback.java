/*
 * Callback set for an image lookup: start, image, song name and error reports, and a final done
 * call with a failed flag.
 */
package net.qualemex.bests.icetool.search;

import android.graphics.Bitmap;

public interface ImageCallback
{
    public abstract void onImage(Bitmap image);

    public abstract void onImageStart();

    public abstract void onError(String message);

    public abstract void onSongName(String name);

    public abstract void onDone(boolean failed);

}
