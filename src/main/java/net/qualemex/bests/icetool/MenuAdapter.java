/*
 * Adapter that draws MainMenuView's menu from its titles and icons arrays, one row per title.
 */
package net.qualemex.bests.icetool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class MenuAdapter
  extends BaseAdapter
{

  final MainMenuView owner;

  MenuAdapter(MainMenuView owner)
  {
    this.owner = owner;
  }

  public int getCount()
  {
    return owner.titles.length;
  }

  /**
   * No item objects are exposed; clicks are routed by position alone.
   */
  public Object getItem(int position)
  {
    return null;
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = convertView;
    // Only new rows are inflated and given a holder; a recycled row reuses the holder in its tag.
    if (row == null)
    {
      row = LayoutInflater.from(owner.getContext()).inflate(R.layout.view2_1_inner, null);
      ImageView imageview = (ImageView)row.findViewById(R.id.img_native_1);
      TextView textview = (TextView)row.findViewById(R.id.title_native_1);
      ListItemHolder holder = new ListItemHolder();
      holder.icon = imageview;
      holder.text = textview;
      row.setTag(holder);
    }
    ListItemHolder itemHolder = (ListItemHolder)row.getTag();
    // Icons and titles share indexes, so position 2 gives the third icon and the third title.
    itemHolder.icon.setBackgroundResource(owner.icons[position]);
    itemHolder.text.setText(owner.titles[position]);
    return row;
  }
}
