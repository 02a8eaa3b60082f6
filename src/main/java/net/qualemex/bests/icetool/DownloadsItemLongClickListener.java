/*
 * Long-press handler for the downloads list: records the pressed row's _id in activity.selectedId
 * and opens dialog 1.
 */
package net.qualemex.bests.icetool;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class DownloadsItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final MyDownloadsActivity activity;

  DownloadsItemLongClickListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
    Cursor item = (Cursor) activity.adapter.getItem(position);
    if (item == null) {
      // Returns true (consumed) in both cases, so the release plays no song.
      return true;
    }
    // selectedId must be set before showDialog, since DownloadsMenuListener and
    // DownloadsDeleteListener read it.
    activity.selectedId = item.getInt(item.getColumnIndex("_id"));
    activity.showDialog(1);
    return true;
  }
}
