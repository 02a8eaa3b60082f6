/*
 * Lists search results held in the static SearchPanel.searchResults list, so every instance shows
 * the same data. addSong appends to that list and notifies the view. getView recycles rows through
 * a RowHolder tag and fills the number, title, size, artist and album, substituting string
 * resources for an empty artist or album.
 */
package net.qualemex.bests.icetool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.qualemex.bests.icetool.search.PageInfo;
import net.qualemex.bests.icetool.search.SearchResult;

class SearchResultAdapter extends BaseAdapter {

  PageInfo songList = new PageInfo();
  int startRow = 1;

  private Context context;

  public SearchResultAdapter(Context context) {
    this.context = context;
  }

  /**
   * Any failure, such as a position past the end, yields null instead of throwing.
   */
  public SearchResult getItem(int position) {
    SearchResult item = null;
    try {
      item = (SearchResult) SearchPanel.searchResults.get(position);
    } catch (Exception e) {
    }
    return item;
  }

  public void addSong(SearchResult song) {
    SearchPanel.searchResults.add(song);
    this.notifyDataSetChanged();
  }

  public int getCount() {
    return SearchPanel.searchResults.size();
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    RowHolder holder = null;
    // Views are looked up once per inflated row; recycled rows take them from the tag.
    if (row == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      row = inflater.inflate(R.layout.search_item, parent,
          false);

      holder = new RowHolder();
      holder.numberView = (TextView) row.findViewById(R.id.RowNo);
      holder.titleView = (TextView) row.findViewById(R.id.Song);
      holder.artistView = (TextView) row.findViewById(R.id.Artist);
      holder.albumView = (TextView) row.findViewById(R.id.Album);

      holder.extraView = (TextView) row.findViewById(R.id.Size);

      row.setTag(holder);
    } else {
      holder = (RowHolder) row.getTag();
    }

    SearchResult song = getItem(position);
    if (song != null) {
      // Numbering is 1-based: position 4 shows "5.".
      holder.numberView.setText(position+1+".");
      holder.titleView.setText(song.song);

      holder.extraView.setText(song.size);

      // An empty artist ("") shows the UNKNOWN_ARTIST string; the album falls back to
      // UNKNOWN_ALBUM the same way.
      holder.artistView
          .setText(song.artist.length() > 0 ? song.artist : context.getResources().getString(R.string.UNKNOWN_ARTIST));
      holder.albumView
          .setText(song.album.length() > 0 ? song.album : context.getResources().getString(R.string.UNKNOWN_ALBUM));
    }
    return row;
  }
}
