/*
 * Callbacks AlbumArtLoader makes: a start, the loaded bitmap, then a finish with a failed flag.
 */
package net.qualemex.bests.icetool.search;

import android.graphics.Bitmap;

public interface ArtCallback
{

    public abstract void onArtLoaded(Bitmap artwork);

    public abstract void onArtStart();

    public abstract void onArtFinished(boolean failed);

}
