/*
 * Cursor adapter for a NativeMusicView's music list that shows each row as a 1-based number plus
 * title, artist and album. newView builds the row and caches its four text views in a
 * SongRowHolder tag. bindView fills those views using column indexes looked up once per cursor.
 * changeCursor keeps the owner's cursor field and those indexes in step with the cursor shown, and
 * filtering reruns the owner's music query.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class NativeMusicAdapter extends SimpleCursorAdapter {
  NativeMusicView owner;
  private Context context;
  private AsyncQueryHandler queryHandler;
  /**
   * These are column positions in the current cursor; they stay 0 until a non-null cursor is
   * bound.
   */
  private int titleColumn;
  private int artistColumn;
  private int albumColumn;

  NativeMusicAdapter(Context context, NativeMusicView nativeMusicView, int layout,
      Cursor cursor, String[] from, int[] to) {
    super(context, layout, cursor, from, to);
    this.context = context;
    queryHandler = new NativeMusicQueryHandler(this, context.getContentResolver());
    this.owner = nativeMusicView;
    bindColumnIndexes(cursor);
  }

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
  public void bindView(View view, Context context, Cursor cursor) {
    SongRowHolder holder = (SongRowHolder) view.getTag();
    holder.rowNoView.setText(new StringBuilder(String
        .valueOf(cursor.getPosition() + 1)).append(".").toString());
    holder.titleView.setText(cursor.getString(titleColumn));
    holder.artistView.setText(cursor.getString(artistColumn));
    holder.albumView.setText(cursor.getString(albumColumn));
  }

  @Override
  public void changeCursor(Cursor cursor) {
    // Passing the cursor the owner already holds does nothing, so it is neither closed nor
    // rebound; otherwise SimpleCursorAdapter.changeCursor closes the previous cursor.
    if (cursor != owner.cursor) {
      owner.cursor = cursor;
      bindColumnIndexes(cursor);
      super.changeCursor(cursor);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    View view = super.newView(context, cursor, viewGroup);
    SongRowHolder holder = new SongRowHolder();
    TextView rowNoView = (TextView) view.findViewById(R.id.RowNo);
    rowNoView.setTextColor(Color.BLACK);
    holder.rowNoView = rowNoView;
    TextView titleView = (TextView) view.findViewById(R.id.Song);
    titleView.setTextColor(Color.BLACK);
    holder.titleView = titleView;
    TextView artistView = (TextView) view.findViewById(R.id.Artist);
    artistView.setTextColor(Color.GRAY);
    holder.artistView = artistView;
    TextView albumView = (TextView) view.findViewById(R.id.Album);
    albumView.setTextColor(Color.GRAY);
    holder.albumView = albumView;
    view.setTag(holder);
    return view;
  }
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	  // The filter constraint is not used; the owner's full query runs synchronously with no
	  // handler.
	  return owner.queryMusic(null);   
  }
}
