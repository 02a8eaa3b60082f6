package net.qualemex.bests.icetool;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class DownloadsItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final MyDownloadsActivity activity;

  DownloadsItemLongClickListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  /**
   * Stores the row's _id for the options dialog, then opens dialog 1.
   */
  public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
    Cursor item = (Cursor) activity.adapter.getItem(position);
    if (item == null) {
      // Returns true (consumed) when the row has no cursor; returns false after opening the
      // dialog.
      return true;
    }
    activity.selectedId = item.getInt(item.getColumnIndex("_id"));
    activity.showDialog(1);
    return false;
  }
}
