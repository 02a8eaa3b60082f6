/*
 * Shows a three-entry main menu in a list and opens a screen for the chosen entry. The constructor
 * inflates the list layout, then fills parallel title and icon arrays that MenuAdapter reads by
 * position. A click at position 0, 1 or 2 starts LocalMusic, MyFavoriteMusic or DownloadActivity,
 * passing the entry's title as the "title" extra. Touches on the list also go to a shared
 * GestureDetector.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

public class MainMenuView
  extends FrameLayout
  implements android.view.View.OnTouchListener, android.widget.AdapterView.OnItemClickListener
{

  private GestureDetector gestureDetector;
  private ListView listView;
  private Activity activity;
  /**
   * Same length and order as icons; MenuAdapter takes its row count from this array.
   */
  String titles[];
  int icons[];

  public MainMenuView(Activity activity, GestureDetector gestureDetector)
  {
    super(activity);
    this.gestureDetector = gestureDetector;
    this.activity = activity;
    // listView must exist before buildMenu sets its adapter and listeners, so this order is
    // required.
    buildListView();
    buildMenu();
  }

  private void buildMenu()
  {
    titles = (new String[] {
      "Local Music", "My Favorite", "Downloading"
    });
    icons = (new int[] {
      R.drawable.ic_list_local, R.drawable.ic_list_userlist, R.drawable.ic_list_download
    });
    listView.setAdapter(new MenuAdapter(this));
    listView.setOnTouchListener(this);
    listView.setOnItemClickListener(this);
  }

  private void buildListView()
  {
    // Inflated with no parent, then added as a child of this frame.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.view2_1, null);
    listView = (ListView)view.findViewById(R.id.nativelist_1);
    addView(view);
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    switch (position)
    {
      // Positions outside 0 to 2 do nothing.
      default:
        return;

      case 0:
        Intent intent = new Intent(activity, LocalMusic.class);
        intent.putExtra("title", titles[0]);
        activity.startActivity(intent);
        return;

      case 1:
        Intent favoritesIntent = new Intent(activity, MyFavoriteMusic.class);
        favoritesIntent.putExtra("title", titles[1]);
        activity.startActivity(favoritesIntent);
        return;

      case 2:
        Intent downloadsIntent = new Intent(activity, DownloadActivity.class);
        downloadsIntent.putExtra("title", titles[2]);
        activity.startActivity(downloadsIntent);
        return;
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only the first back press (repeat count 0) shows the toast, and returning false leaves the
    // key unhandled.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    {
      Toast.makeText(getContext(), "xxxxxxxxxxxx", 2000).show();
      return false;
    } else
    {

      return super.onKeyDown(keyCode, event);
    }
  }

  public boolean onTouch(View view, MotionEvent motionevent)
  {
    // The frame sees every event first and the detector's result is returned; true stops the
    // ListView from handling the touch itself.
    super.onTouchEvent(motionevent);
    return gestureDetector.onTouchEvent(motionevent);
  }
}
