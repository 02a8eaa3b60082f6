package net.qualemex.bests.icetool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows come from owner.titles and owner.icons by the same index, so both arrays must be the same
 * length.
 */
class MenuAdapter
  extends BaseAdapter
{

  final MainMenuView owner;

  MenuAdapter(MainMenuView mainmenuview)
  {
    owner = mainmenuview;
  }

  public int getCount()
  {
    return owner.titles.length;
  }

  /**
   * No item objects or ids; MainMenuView resolves clicks by position.
   */
  public Object getItem(int i)
  {
    return null;
  }

  public long getItemId(int i)
  {
    return 0L;
  }

  public View getView(int i, View view, ViewGroup viewgroup)
  {
    View row = view;
    if (row == null)
    {
      // Inflated with a null parent, so the row root's layout params are not applied.
      row = LayoutInflater.from(owner.getContext()).inflate(R.layout.view2_1_inner, null);
      ImageView imageview = (ImageView)row.findViewById(R.id.img_native_1);
      TextView textview = (TextView)row.findViewById(R.id.title_native_1);
      ListItemHolder holder = new ListItemHolder();
      holder.icon = imageview;
      holder.text = textview;
      row.setTag(holder);
    }
    // Rebound on every call because recycled rows keep the previous position's icon and text.
    ListItemHolder itemHolder = (ListItemHolder)row.getTag();
    itemHolder.icon.setBackgroundResource(owner.icons[i]);
    itemHolder.text.setText(owner.titles[i]);
    return row;
  }
}
