/*
 * Lets the user pick one of three skins shown in a GridView backed by SkinAdapter. Tapping a cell
 * saves its index under "flag" in the private "skin" preferences and closes the screen; the other
 * screens read that value on resume and restyle themselves. The return button closes the screen
 * without saving. On creation the saved index is marked in selectionFlags.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

public class SkinActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageButton returnButton;
	private GridView gridView;
    private SkinAdapter skinAdapter;
    private SharedPreferences preferences;
    /**
     * The public arrays are parallel by index, which is also the stored skin flag: 0 blue, 1 pink,
     * 2 black.
     */
    public int[] selectionFlags={1,0,0};
    public int[] skinBackgrounds={R.drawable.blue_bg,R.drawable.pink_bg,R.drawable.black_bg};
    public String[] skinNames={"blue","pink","black"};
    int selectedNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_infor);
		initView();
		selectedNum = getSkin();
		markSelected(selectedNum);


	}


	private int getSkin() {
		//使用perferences信息保存系统退出后皮肤的选择信息
		SharedPreferences prf = getSharedPreferences("skin",Context.MODE_PRIVATE);
		// Defaults to 0 when no skin has been saved yet.
		return prf.getInt("flag", 0);//0为蓝色，
	}
	// Marks only the selected skin
	private void markSelected(int selectedNum) {
		for (int i = 0; i < selectionFlags.length ; ++i) {
			selectionFlags[i]=0;

		}
		// An out-of-range saved index leaves every entry at 0, so nothing is marked.
		if (selectedNum >= 0 && selectedNum < selectionFlags.length) {
			selectionFlags[selectedNum] = 1;
		}
	}
	private void initView() {
		returnButton=(ImageButton)findViewById(R.id.skin_return);
		gridView=(GridView)findViewById(R.id.gride);
		skinAdapter=new SkinAdapter(this);
		gridView.setAdapter(skinAdapter);
		gridView.setOnItemClickListener(this);
		returnButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		finish();
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// The grid position is stored directly as the skin index, so the grid order must match the
		// arrays above.
		saveSkinFlag(index);
		finish();
	}
	private void saveSkinFlag(int flag) {

		preferences=getSharedPreferences("skin",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("flag", flag);
		// commit writes before returning, so the new index is stored before finish runs.
		editor.commit();
	}
}
