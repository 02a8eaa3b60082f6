/*
 * Shows a list of strings for SongActivity0, one text view per row, reusing recycled rows through
 * a TextHolder tag.
 */
package net.qualemex.bests.icetool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class SongListAdapter extends BaseAdapter {

  /**
   * Has no default value; it must be assigned before the list asks for its count.
   */
  List items;

  private SongActivity0 activity;

  SongListAdapter(SongActivity0 activity) {
    this.activity = activity;
  }

  /**
   * Returns null on any failure, including an index out of range or a non-String element.
   */
  public String getItem(int position) {
    String item = null;
    try {
      item = (String) items.get(position);
    } catch (Exception e) {
    }
    return item;
  }

  public int getCount() {
    return items.size();
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    TextHolder holder = null;
    if (row == null) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      row = inflater.inflate(R.layout.song_item, parent, false);

      holder = new TextHolder();
      holder.text = (TextView) row.findViewById(R.id.Name);
      row.setTag(holder);
    } else {
      holder = (TextHolder) row.getTag();
    }

    String item = getItem(position);
    // A null item leaves the row's text as it was.
    if (item != null) {
      holder.text.setText(item);
    }
    return row;
  }
}
