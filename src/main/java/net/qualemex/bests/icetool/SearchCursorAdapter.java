package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Numbered song rows for NativeMusicView. The owner's cursor field is kept in step with the
 * adapter's cursor.
 */
class SearchCursorAdapter extends SimpleCursorAdapter {
  NativeMusicView owner;
  private Context context;
  private AsyncQueryHandler queryHandler;
  private int titleColumn;
  private int artistColumn;
  private int albumColumn;

  SearchCursorAdapter(Context context, NativeMusicView nativeMusicView, int layout,
      Cursor c, String[] from, int[] to) {
    super(context, layout, c, from, to);
    this.context = context;
    queryHandler = new HistoryQueryHandler(this, context.getContentResolver());
    this.owner = nativeMusicView;
    bindColumnIndexes(c);
  }

  /**
   * Column indexes are cached once per cursor. A null cursor keeps the previous indexes.
   */
  private void bindColumnIndexes(Cursor cursor) {
    if (cursor != null) {
      titleColumn = cursor.getColumnIndex("title");
      artistColumn = cursor.getColumnIndex("artist");
      albumColumn = cursor.getColumnIndex("album");
    }
  }

  public AsyncQueryHandler getQueryHandler() {
    return queryHandler;
  }

  public void setOwner(NativeMusicView owner) {
    this.owner = owner;
  }

  @Override
  public void bindView(View paramView, Context paramContext, Cursor paramCursor) {
    SongRowHolder localSongRowHolder = (SongRowHolder) paramView.getTag();
    // Row numbers are 1-based: position 0 shows "1.".
    localSongRowHolder.rowNoView.setText(new StringBuilder(String
        .valueOf(paramCursor.getPosition() + 1)).append(".").toString());
    localSongRowHolder.titleView.setText(paramCursor.getString(titleColumn));
    localSongRowHolder.artistView.setText(paramCursor.getString(artistColumn));
    localSongRowHolder.albumView.setText(paramCursor.getString(albumColumn));
  }

  @Override
  public void changeCursor(Cursor cursor) {
    // Passing the cursor already held does nothing. Otherwise the owner's field and indexes are
    // updated first, and the base class closes the old cursor.
    if (cursor != owner.cursor) {
      owner.cursor = cursor;
      bindColumnIndexes(cursor);
      super.changeCursor(cursor);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    View localView = super.newView(context, cursor, viewGroup);
    SongRowHolder localSongRowHolder = new SongRowHolder();
    TextView localTextView1 = (TextView) localView.findViewById(R.id.RowNo);
    localTextView1.setTextColor(Color.BLACK);
    localSongRowHolder.rowNoView = localTextView1;
    TextView localTextView2 = (TextView) localView.findViewById(R.id.Song);
    // -16777216 is 0xFF000000, opaque black, the same as Color.BLACK.
    localTextView2.setTextColor(-16777216);
    localSongRowHolder.titleView = localTextView2;
    TextView localTextView3 = (TextView) localView.findViewById(R.id.Artist);
    localTextView3.setTextColor(Color.GRAY);
    localSongRowHolder.artistView = localTextView3;
    TextView localTextView4 = (TextView) localView.findViewById(R.id.Album);
    localTextView4.setTextColor(Color.GRAY);
    localSongRowHolder.albumView = localTextView4;
    localView.setTag(localSongRowHolder);
    return localView;
  }
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	  // Filtering ignores the constraint and re-runs the owner's full query.
	  return owner.queryMusic(null);   
  }
}
