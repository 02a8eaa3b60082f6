/*
 * Loads album artwork off the UI thread. It fetches an album info page for the artist and album,
 * pulls an extra-large image address out of it and downloads that bitmap. If any of those steps
 * fails, it retries with the artist info page. A found bitmap is scaled by screen density and
 * given a fading mirror reflection below it. It is then delivered through publishProgress, so the
 * callback gets it on the UI thread. The ArtCallback sees onArtStart, at most one onArtLoaded,
 * then onArtFinished, with failed true when nothing was found.
 */
package net.qualemex.bests.icetool.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import net.qualemex.bests.icetool.support.NetworkUtil;
import net.qualemex.bests.icetool.support.SearchRequestBuilder;

public class AlbumArtLoader extends AsyncTask
{
    /**
     * Static, so every loader shares the density of the most recently built instance; the static
     * createReflection reads it from here.
     */
    private static float density;
    /**
     * Set to null on cancel; every callback path checks it before use.
     */
    private ArtCallback listener = null;

    public AlbumArtLoader(Context context, ArtCallback listener)
    {
        this.listener = listener;
        AlbumArtLoader.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds a taller bitmap: the density-scaled image, a 4-row dark band, then a flipped copy of
     * its bottom quarter fading to transparent. Each allocation step that throws falls back to the
     * best image made so far instead of propagating.
     */
    private static Bitmap createReflection(Bitmap originalImage)
    {
        Bitmap albumImage = null;
        try
        {
            // Example: a 300x300 image at density 1.5 becomes 450x450. The int casts truncate, so
            // a 301-pixel side gives 451, not 451.5.
            albumImage = Bitmap.createScaledBitmap(originalImage,
                    (int) (originalImage.getWidth() * density), (int) (originalImage.getHeight() * density), true);
        }
        catch (Exception error)
        {
            return originalImage;
        }
        int width = albumImage.getWidth();
        int height = albumImage.getHeight();

        Matrix matrix = new Matrix();
        // A vertical scale of -1 mirrors the copied strip upside down, which gives the reflection
        // look.
        matrix.preScale(1, -1);

        Bitmap reflectionImage = null;
        // For a scaled height of 450, this copies rows 338 to 449: 112 rows, since 450 / 4 is 112
        // in integer division.
        try
        {
            // Copies the bottom quarter of the rows, flipped. A height under 4 gives zero rows,
            // createBitmap throws, and the scaled image is returned.
            reflectionImage = Bitmap.createBitmap(albumImage, 0, height - height / 4, width, height / 4, matrix, false);
        }
        catch (Exception e)
        {
            return albumImage;
        }
        Bitmap bitmapWithReflection = null;
        try
        {
            // The output is the image height plus a quarter, 450 + 112 = 562 rows for the example
            // above.
            bitmapWithReflection = Bitmap.createBitmap(width, (height / 4 + height), Bitmap.Config.ARGB_8888);
        }
        catch (Exception e)
        {
            return albumImage;
        }

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(albumImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        // A new Paint draws opaque black by default, so this fills the 4-row band between the
        // image and its reflection.
        canvas.drawRect(0, height, width, height + 4, defaultPaint);
        canvas.drawBitmap(reflectionImage, 0, height + 4, null);

        Paint paint = new Paint();
        // The gradient runs from the image's bottom edge to 4 rows past the output's bottom. It is
        // white with alpha 0x70 (about 44%) at the top, fading to alpha 0; under DST_IN only its
        // alpha matters.
        LinearGradient shader = new LinearGradient(0, albumImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        // With DST_IN, pixels already drawn keep their colour but are scaled by the gradient's
        // alpha, so the band and reflection fade out toward the bottom.
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);

        return bitmapWithReflection;
    }

    /**
     * Returns the trimmed text between `extralarge">` and the next `</image>`, or null for a null
     * page or a missing marker. For example, `<image size="extralarge"> a.png </image>` gives
     * "a.png".
     */
    private static String extractLargeImageUrl(String html)
    {
        String imageUrl = null;
        if (html == null)
            return null;

        imageUrl = SearchTask.substringBetween(html, "extralarge\">", "</image>");
        if (imageUrl != null)
        {
            imageUrl = imageUrl.trim();
        }
        return imageUrl;
    }

    /**
     * Two-step lookup: first the text between `"extralarge"` and the next `/size>`, then, inside
     * that, the text between the first ">" and the next "<", trimmed. For example,
     * `"extralarge">a.png</size>` first yields `>a.png<`, then "a.png".
     */
    private static String extractLargeSizeUrl(String html)
    {
        String imageUrl = null;
        if (html == null)
            return null;

        String extralarge = SearchTask.substringBetween(html, "\"extralarge\"", "/size>");
        if (extralarge == null)
        {
            return null;
        }
        imageUrl = SearchTask.substringBetween(extralarge, ">", "<");
        if (imageUrl != null)
        {
            imageUrl = imageUrl.trim();
        }
        return imageUrl;
    }

    /**
     * params[0] is the artist and params[1] the album. The album lookup is tried first and the
     * artist-only lookup second. Returns 1 once a bitmap has been published, otherwise 0.
     */
    protected Integer loadArt(String... params)
    {
        String artist = params[0];
        String album = params[1];

        String imageUrl = null;
        Bitmap albumArtwork = null;
        // The fetched page goes straight into the extractor, which returns null for a null page,
        // sending control to the artist fallback.
        imageUrl = extractLargeImageUrl(NetworkUtil.fetchText(SearchRequestBuilder
                .albumInfoUrl(artist, album)));
        if (imageUrl != null)
        {
            albumArtwork = NetworkUtil.fetchBitmap(imageUrl);
            if (albumArtwork != null)
            {
                // The bitmap is handed over through publishProgress so onArtLoaded runs on the UI
                // thread; the return value only decides the finish call.
                publishProgress(new Bitmap[] { createReflection(albumArtwork) });
                return 1;
            }
        }

        // Fall back to a lookup by artist only
        imageUrl = extractLargeSizeUrl(NetworkUtil.fetchText(SearchRequestBuilder
                .artistInfoUrl(artist)));
        if (imageUrl != null)
        {
            albumArtwork = NetworkUtil.fetchBitmap(imageUrl);
            if (albumArtwork != null)
            {
                publishProgress(new Bitmap[] { createReflection(albumArtwork) });
                return 1;
            }
        }

        // 0 means neither lookup produced a bitmap; deliverResult turns it into failed true.
        return 0;
    }

    /**
     * Any result other than 1 is reported as a failure.
     */
    protected void deliverResult(Integer result)
    {
        if (listener != null)
        {
            listener.onArtFinished(result != 1);
        }
    }

    /**
     * Only the first bitmap is passed on; loadArt always publishes exactly one.
     */
    protected void showArt(Bitmap... albumArt)
    {
        if (listener != null)
        {
            listener.onArtLoaded(albumArt[0]);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // execute must be given a String[] (artist, then album), or this cast fails.
        return loadArt((String[]) params);
    }

    @Override
    protected void onCancelled()
    {
        // Dropping the listener makes the null checks in the other callbacks skip any later
        // delivery.
        listener = null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((Integer) result);
    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground, so onArtStart always comes before any
        // loaded image.
        if (listener != null)
        {
            listener.onArtStart();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // Runs on the UI thread for each publishProgress call from loadArt.
        showArt((Bitmap[]) values);
    }
}
