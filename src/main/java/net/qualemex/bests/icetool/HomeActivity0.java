/*
 * Runs the home screen: four tab buttons and horizontal flings both switch a ViewFlipper between a
 * search panel, a local music list, an embedded ringtone-select activity and a settings menu.
 * onCreate binds the views, builds the pages, registers a broadcast receiver for list dialogs and
 * applies the skin saved in shared preferences, and onResume re-applies that skin when it has
 * changed. Dialog and menu handlers act on the song in currentSongId by reading its row from the
 * media content provider to play, share, delete or favorite it. Search callbacks pass stream URLs
 * through a handler, and saveDownload queues a row in the download provider. The static currentTab
 * and gestureDetector outlive any one instance and are handed to the page views.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.qualemex.bests.icetool.data.ControlContract;
import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.search.LinkSearchTask;
import net.qualemex.bests.icetool.search.SearchCallback;
import net.qualemex.bests.icetool.search.SearchResult;
import net.qualemex.bests.icetool.support.FavoriteStore;
import net.qualemex.bests.icetool.support.MiscUtil;
import net.qualemex.bests.icetool.ringedit.ringdroid.RingdroidSelectActivity;

/**
 * Host activity that also serves as the tab click listener, the gesture listener for flings, the
 * touch listener that feeds the detector, and the listener for the mode-0 song action dialog.
 */
public class HomeActivity0 extends BaseActivity implements
		DialogInterface.OnClickListener, GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener, SearchCallback {
	// selects which action menu is shown for a downloaded song
	int mode;
	// id of the selected song
	int currentSongId;

	/**
	 * Metadata of the current search hit; saveDownload reads it and copes with it being null.
	 */
	SearchResult songInfo;
	String songTitle;
	/**
	 * Created at the end of setupViews, so onMessage can only post to it after onCreate has run.
	 */
	private Handler playHandler;

	LinkSearchTask downloader;

	NativeMusicView songInfoHelper;

	// store 3 views(play list/ ring/ setting)
	private View playListView;
	private View selectView;
	private View settingsView;
	private View mainView;

	// index of the tab currently shown
	private static int currentTab = 0;

	// these buttons are our tabs
	private Button firstTab;
	private Button secondTab;
	private Button thirdTab;
	private Button fourthTab;

	/**
	 * viewFlag holds the skin read from preferences and lastViewFlag the last skin applied by
	 * onResume; lastViewFlag starts at 0, so a saved skin of 1 or 2 is applied once in onCreate
	 * and once more on the first onResume.
	 */
	private int lastViewFlag = 0;
	private int viewFlag = 0;

	/**
	 * Static so the page views, which receive it in their constructors, and other code reached
	 * through getGestureDetector all share the detector whose listener is this activity.
	 */
	private static GestureDetector gestureDetector;

	private HomeBroadcastReceiver dialogReceiver;

	// holds the pages of the four tabs
	private ViewFlipper contentFlipper;

	// 应用的内嵌容器
	private LocalActivityManager activityManager;
	// intent carrying the extras of the selected song
	Intent launchIntent;

	public static GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	/**
	 * The Bundle passed to onCreate, kept so that embedActivity can hand it to the
	 * LocalActivityManager; it must be assigned before setupViews runs.
	 */
	private Bundle savedState;

	private BitmapDrawable background;

	/**
	 * Skin 0 is blue, 1 pink and 2 night; any other value leaves background and tab drawables as
	 * they are. bindViews must run first, since mainView and the four tab buttons are used here.
	 */
	private void applyTheme(int type) {
		switch (type) {
		// 默认蓝色皮肤
		case 0:
			background = MiscUtil.loadDrawable(HomeActivity0.this,
					R.drawable.blue_bg);
			mainView.setBackgroundDrawable(background);
			firstTab.setBackgroundResource(R.drawable.tab_selected_blue);
			secondTab.setBackgroundResource(R.drawable.tab_selected_blue);
			thirdTab.setBackgroundResource(R.drawable.tab_selected_blue);
			fourthTab.setBackgroundResource(R.drawable.tab_selected_blue);
			break;
		// 粉红色皮肤
		case 1:
			background = MiscUtil.loadDrawable(HomeActivity0.this,
					R.drawable.pink_bg);
			mainView.setBackgroundDrawable(background);
			firstTab.setBackgroundResource(R.drawable.tab_selected_pink_1);
			secondTab.setBackgroundResource(R.drawable.tab_selected_pink_1);
			thirdTab.setBackgroundResource(R.drawable.tab_selected_pink_1);
			fourthTab.setBackgroundResource(R.drawable.tab_selected_pink_1);
			break;
		// 夜间模式
		case 2:
			background = MiscUtil.loadDrawable(HomeActivity0.this,
					R.drawable.black_bg);
			mainView.setBackgroundDrawable(background);
			firstTab.setBackgroundResource(R.drawable.tab_selected_black_1);
			secondTab.setBackgroundResource(R.drawable.tab_selected_black_1);
			thirdTab.setBackgroundResource(R.drawable.tab_selected_black_1);
			fourthTab.setBackgroundResource(R.drawable.tab_selected_black_1);
			break;
		default:
			break;
		}

	}

	// switch tab according to state and show the selected tab title in
	// light
	private void selectTab(int state) {
		System.out.println("layoutstatenum2" + currentTab);
		// Clears every tab first so that only the tab for state ends up highlighted; a state
		// outside 0 to 3 leaves all four unselected.
		resetTabStyles();

		switch (state) {
		case 0:
			firstTab.setSelected(true);
			firstTab.setTextAppearance(this, R.style.main_button_color_s_0);
			break;
		case 1:
			secondTab.setSelected(true);
			secondTab.setTextAppearance(this, R.style.main_button_color_s_0);
			break;
		case 2:
			thirdTab.setSelected(true);
			thirdTab.setTextAppearance(this, R.style.main_button_color_s_0);
			break;
		case 3:
			fourthTab.setSelected(true);
			fourthTab.setTextAppearance(this, R.style.main_button_color_s_0);
			break;
		}

	}

	/**
	 * The flipper child index equals the tab number because setupViews adds the pages at indexes 0
	 * to 3 in tab order.
	 */
	private void switchTab(int state) {
		currentTab = state;
		selectTab(state);

		// show selected content from flipper
		contentFlipper.setDisplayedChild(state);
	}

	/**
	 * Reads the provider row for audioId, deletes the file named in its _data column, then deletes
	 * the row; if there is no row, nothing is removed. When the file cannot be deleted now,
	 * deleteOnExit asks the JVM to try again at exit, and the row is deleted anyway.
	 */
	final void deleteSong(int audioId) {

		Cursor staleSong = getContentResolver().query(
				Uri.parse(MediaUris.CONTENT_URI + "/"
						+ audioId), null, null, null, null);

		if (staleSong != null) {
			try {
				staleSong.moveToFirst();
				if (!staleSong.isAfterLast()) {
					final int dataIdx = staleSong.getColumnIndex("_data");
					// delete file in sdcard
					String audioFile = staleSong.getString(dataIdx);
					File file = new File(audioFile);
					if (file.exists() && file.isFile()) {
						if (!file.delete()) {
							file.deleteOnExit();
						}
					}
					// delete song info in contentprovider
					getContentResolver().delete(
							Uri.parse(MediaUris.CONTENT_URI + "/"
									+ audioId), null, null);
				}
			} finally {
				staleSong.close();
			}
		}
	}

	/**
	 * The skin number is stored under "flag" in the private "skin" preferences; when nothing is
	 * saved, 0, the blue skin, is returned.
	 */
	private int readViewFlag() {
		SharedPreferences preferences = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return preferences.getInt("flag", 0);
	}

	// Register dialogReceiver to receive the list dialog broadcasts
	private void registerDialogReceiver() {
		// A single receiver handles all three actions; onDestroy unregisters it, so this must run
		// exactly once for each instance.
		dialogReceiver = new HomeBroadcastReceiver(this);
		this.registerReceiver(dialogReceiver, new IntentFilter(
				"searchlistlongdialog"));
		this.registerReceiver(dialogReceiver, new IntentFilter(
				"searchlistshortdialog"));
		this.registerReceiver(dialogReceiver, new IntentFilter(
				"nativemusiclongclick"));
	}

	// 设置界面和手势识别
	private void setupViews() {
		// This activity is the detector's listener, so touches forwarded from the pages and the
		// flipper reach onFling.
		gestureDetector = new GestureDetector(this);
		View searchPanel = new SearchPanel(this, gestureDetector);
		playListView = new NativeMusicView(this, gestureDetector);
		// Hosts the ringtone selector as an embedded activity and uses its window's decor view as
		// the third page.
		selectView = embedActivity(this, new Intent(this,
				RingdroidSelectActivity.class));
		new Intent(this, EditId3Activity.class);
		settingsView = new MainMenuView(this, gestureDetector);

		// add the pages of the four tabs into the flipper
		contentFlipper.addView(searchPanel, 0);
		contentFlipper.addView(playListView, 1);
		contentFlipper.addView(selectView, 2);
		contentFlipper.addView(settingsView, 3);
		searchPanel.setOnTouchListener(this);
		contentFlipper.setLongClickable(true);
		contentFlipper.setOnTouchListener(this);
		// Shows the page for the static currentTab, which may keep a value from an earlier
		// instance in the same process.
		switchTab(currentTab);
		playHandler = new HomeStreamHandler(this);
	}

	// 找到三个界面和加载导航条
	private void bindViews() {
		System.out.println("00000");
		// Must run before setupViews and applyTheme, both of which use the fields assigned here.
		mainView = findViewById(R.id.main);
		contentFlipper = (ViewFlipper) findViewById(R.id.contentview);
		findViewById(R.id.head).setBackgroundResource(R.drawable.tab_bg);
		firstTab = (Button) findViewById(R.id.button1);
		secondTab = (Button) findViewById(R.id.button2);
		thirdTab = (Button) findViewById(R.id.button3);
		fourthTab = (Button) findViewById(R.id.button4);
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		fourthTab.setOnClickListener(this);

		firstTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.head_but_00, 0, 0);
		secondTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.head_but_01, 0, 0);
		thirdTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.head_but_02, 0, 0);
		fourthTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.head_but_03, 0, 0);

		// Highlights the tab saved in the static currentTab before the flipper exists; switchTab
		// in setupViews then shows the matching page.
		selectTab(currentTab);
	}

	// 去掉所有选项卡的选中状态
	private void resetTabStyles() {
		// Sets every button back to the unselected text style; selectTab then marks the one it
		// needs.
		firstTab.setSelected(false);
		firstTab.setTextAppearance(this, R.style.main_button_color_n_0);
		secondTab.setTextAppearance(this, R.style.main_button_color_n_0);
		thirdTab.setTextAppearance(this, R.style.main_button_color_n_0);
		fourthTab.setTextAppearance(this, R.style.main_button_color_n_0);
		secondTab.setSelected(false);
		thirdTab.setSelected(false);
		fourthTab.setSelected(false);
	}

	// finish the activity, cancel the notification and exit the process
	final void exitApp() {
		// Cancels the status bar notification with id 100 and then ends the whole process with
		// System.exit, not just this activity.
		finish();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(100);
		System.exit(0);
	}

	// 创建对话框
	public AlertDialog.Builder createDialog(final int id) {
		// Returns a builder the caller must create and show, or null when id is unknown or, for
		// the delete dialog, when the song row or its title cannot be read.
		AlertDialog.Builder builder = null;
		switch (id) {
		// 播放列表的删除对话框
		case 0:
			builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.tools_dialog) // 设置图标
					.setItems(R.array.listlongdialogstrs, // 设置项目
							new HomeSongActionListener(this));
			break;
		case 1: // 在试听下载列表中显示所有的菜单
			// Mode 0 routes item clicks to this activity's onClick(DialogInterface, int); mode 1
			// uses HomeOptionsClickListener; any other mode falls through to the delete
			// confirmation below.
			if (mode == 0) {
				builder = new AlertDialog.Builder(this).setTitle(R.string.ACTION)
						.setItems(R.array.DOWNLOADED_MENU, this);
				break;
			} else if (1 == mode) {
				builder = new AlertDialog.Builder(this).setTitle(R.string.ACTION)
						.setItems(R.array.DOWNLOADED_MENU_2,
								new HomeOptionsClickListener(this));
				break;
			}
			// any other mode falls through to the delete dialog
		case 2: {
			// Looks up the title of currentSongId to build the confirmation heading.
			Cursor cursor = getContentResolver().query(
					Uri.parse(MediaUris.CONTENT_URI + "/"
							+ currentSongId), null, null, null, null);
			if (cursor == null) {
				return null;
			}
			String title = null;
			try {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					final int titleColumn = cursor.getColumnIndex("title");

					title = cursor.getString(titleColumn);
				}
			} finally {
				cursor.close();
			}
			// A missing row or title returns null; onClick case 2 then calls create() on null, and
			// its empty catch swallows the exception so that no dialog appears.
			if (title == null) {
				return null;
			}
			LayoutInflater inflater = LayoutInflater.from(HomeActivity0.this);
			View view = inflater.inflate(R.layout.delsong_msg, null);
			TextView titleView = (TextView) view.findViewById(R.id.Title);
			// The DELETE_SONG string is appended directly to the title, so a song titled "Song"
			// gets a heading that starts with "Song" followed by that text.
			title += getString(R.string.DELETE_SONG);
			titleView.setText(title);
			builder = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCustomTitle(view)
					.setPositiveButton(R.string.ALERT_OK,
							new HomeDeleteSongListener(this))

					.setNegativeButton(R.string.ALERT_CANCEL,
							new HomeNoOpClickListener(this));
			break;
		}
		// Shows the about layout as the dialog's content, with no buttons.
		case 3:
			LayoutInflater inflater = LayoutInflater.from(HomeActivity0.this);
			View view = inflater.inflate(R.layout.about, null);
			builder = new AlertDialog.Builder(this).setView(view);
			break;
		default:
			break;
		}

		return builder;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * Creates a new LocalActivityManager each time it is called and keeps it in activityManager,
	 * which onPause and onResume forward lifecycle calls to; the child always starts under the id
	 * "TagName". Returns null when no window is produced.
	 */
	public View embedActivity(Activity act, Intent intent) {
		activityManager = new LocalActivityManager(act, true);
		activityManager.dispatchCreate(savedState);

		Window window = activityManager.startActivity("TagName", intent);
		View decorView = null;
		if (window != null) {
			decorView = window.getDecorView();
		}
		// Making the decor view focusable and letting descendants take focus first allows the
		// embedded activity's widgets to take input inside the flipper.
		if (decorView != null) {
			decorView.setVisibility(View.VISIBLE);
			decorView.setFocusableInTouchMode(true);
			((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return decorView;
	}

	@Override
	public void onSearchStart() {

	}

	/**
	 * Hands each non-null stream URL to playHandler as the message object; null URLs are only
	 * logged.
	 */
	@Override
	public void onMessage(String url) {
		Log.e("Music", "mSongURL : " + url);
		if (url != null) {
			Message msg = playHandler.obtainMessage();
			msg.obj = url;
			playHandler.sendMessage(msg);
		}

	}

	@Override
	public void onSearchFinished(boolean failed) {

	}

	// dialog return options
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0: {
			if (currentSongId != -1) {
				Cursor cursor = this.getContentResolver().query(
						Uri.parse(MediaUris.CONTENT_URI + "/"
								+ currentSongId), null, null, null, null);
				if (cursor != null) {
					try {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							if (songInfoHelper == null) {
								// Created lazily and reused; it only serves here as a player for
								// the cursor row.
								songInfoHelper = new NativeMusicView(this);
							}
							songInfoHelper.playFromCursor(cursor);
						}
					} finally {
						cursor.close();
					}
				}
			}
			break;
		}
		case 1: {
			if (currentSongId != -1) {
				Cursor cursor = this.getContentResolver().query(
						Uri.parse(MediaUris.CONTENT_URI + "/"
								+ currentSongId), null, null, null, null);
				try {
					if (cursor != null) {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {

							final int dataIdx = cursor.getColumnIndex("_data");
							final String audioFile = cursor.getString(dataIdx);
							if (cursor != null) {
								cursor.close();
							}
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_TITLE,
									"Share music from "
											+ getString(R.string.app_name) + " ");
							share.putExtra(
									Intent.EXTRA_TEXT,
									"The app of "
											+ getString(R.string.app_name)
											+ " is powerful ringtone make tool :) I highly recommend it to you, sincerely hope you will love it. "
											+ "http://market.android.com/details?id="
											+ this.getApplication()
													.getPackageName());
							share.setType("audio/*");
							share.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("file://" + audioFile));
							// When no app can handle ACTION_SEND, the user is shown a toast
							// instead of the exception ending the activity.
							try {
								startActivity(Intent.createChooser(share,
										"Share via"));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(HomeActivity0.this,
										"Unable to share", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			break;
		}
		case 2: {
			try {
				// Shows the confirmation built by createDialog(2); HomeDeleteSongListener acts on
				// OK.
				createDialog(2).create().show();
			} catch (final Exception e) {
			}
			break;

		}
		case 3: {
			FavoriteStore favorite = new FavoriteStore(this);

			// A null launchIntent counts as not yet a favorite, so control goes to the else
			// branch, which shows the file error toast.
			boolean alreadyFavorite = launchIntent != null && favorite.isFavorite(launchIntent
					.getStringExtra("fPath"));
			System.out.println(alreadyFavorite + "select");
			if (alreadyFavorite) {
				// 2000 is passed where Toast expects its duration value.
				Toast.makeText(HomeActivity0.this, "歌曲已经添加至喜爱", 2000).show();
			} else {

				if (launchIntent != null) {
					String songTitle = launchIntent.getStringExtra("songTitle");
					String artist = launchIntent.getStringExtra("artist");
					String album = launchIntent.getStringExtra("album");
					String lyricURL = launchIntent.getStringExtra("lyricURL");
					String fPath = launchIntent.getStringExtra("fPath");
					String downloadId = launchIntent
							.getStringExtra("download_id");
					// Stores the song's extras as a favorite; the returned row id is only logged.
					long id = favorite.insert(songTitle, artist, album,
							lyricURL, fPath, downloadId);
					Log.e("ffffffffffffff", new Long(id).toString());
				} else {
					Toast.makeText(HomeActivity0.this, "文件错误", 2000).show();
				}
			}

			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab button id maps to the page with the same position in the flipper.
		switch (v.getId()) {
		case R.id.button1:
			switchTab(0);
			break;
		case R.id.button2:
			switchTab(1);
			break;
		case R.id.button3:
			switchTab(2);
			break;
		case R.id.button4:
			switchTab(3);
			break;
		}
	}

	// 首次创建的时候初始化所有内容
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Order matters: savedState must be set before setupViews, bindViews before setupViews and
		// applyTheme, and setupViews before any handler call reaches playHandler.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		new com.airpush.android.Airpush(getApplicationContext(), "YOUR_APP_ID",
				"YOUR_API_KEY", false, true, false);
		AdsHelper.addAdView(this);

		this.savedState = savedInstanceState;

		// Keeps the soft keyboard hidden when the screen opens, even though the search panel is
		// the first page.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		bindViews();

		setupViews();

		registerDialogReceiver();
		// Applies the saved skin straight away; onResume only reapplies it when it differs from
		// lastViewFlag.
		viewFlag = readViewFlag();
		System.out.println(viewFlag);
		applyTheme(viewFlag);

	}

	// 菜单栏设置
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 滑动窗口的具体实现
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only if the finger moved more than 100 px horizontally and faster than
		// 200 px/s. For example, a move from x 400 to x 250 at -300 px/s is a left swipe: 150 >
		// 100 and 300 > 200. A left swipe moves currentTab from 3 back to 0, and a right swipe
		// moves it from 0 to 3, matching how showNext and showPrevious wrap.
		if (e1 == null) {
			return false;
		}
		if (e1.getX() - e2.getX() > 100.0f
				&& Math.abs(velocityX) > 200.0f) {
			// left swipe
			if (currentTab < 3 && currentTab >= 0) {
				currentTab++;
			} else {
				currentTab = 0;
			}

			contentFlipper.setInAnimation(slideInFromRight());
			contentFlipper.setOutAnimation(slideOutToLeft());
			contentFlipper.showNext();

		} else if (e2.getX() - e1.getX() > 100.0f
				&& Math.abs(velocityX) > 200.0f) {
			// right swipe

			contentFlipper.setInAnimation(slideInFromLeft());
			contentFlipper.setOutAnimation(slideOutToRight());
			contentFlipper.showPrevious();
			if (currentTab < 4 && currentTab > 0) {
				currentTab--;
			} else {
				currentTab = 3;
			}
		} else {
			return false;
		}
		// The flipper has already moved, so only the tab highlight is updated here.
		selectTab(currentTab);
		return true;
	}

	// 退出页面对话框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back opens the exit dialog and returns false without calling super, so
		// back never finishes the activity directly; repeated key events and other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			this.showExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// 菜单选择的具体实现
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.skin: {
			@SuppressWarnings("unused")
			Intent skinintent = new Intent(this, SkinActivity.class);
			// Opens the skin picker; the new choice is applied by onResume when the user returns.
			startActivity(new Intent(this, SkinActivity.class));
		}
			break;
		case R.id.about: {
			LayoutInflater inflater = LayoutInflater.from(HomeActivity0.this);
			View view = inflater.inflate(R.layout.about, null);
			new AlertDialog.Builder(this).setView(view).create().show();
			break;
		}
		case R.id.exit: {
			// Relaunches this activity with the action "close"; when it is delivered to
			// onNewIntent, exitApp ends the process, and finish() closes this instance either way.
			Intent closeIntent = new Intent(HomeActivity0.this,
					HomeActivity0.class);
			closeIntent.setAction("close");
			startActivity(closeIntent);
			finish();
		}
			break;
		}
		return super.onMenuItemSelected(featureId, item);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the "close" action triggers exit; other intents just go to super.
		if ("close".equals(intent.getAction())) {
			exitApp();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerDialogReceiver in onCreate.
		unregisterReceiver(dialogReceiver);
		super.onDestroy();
	}

	// 屏幕暂停的具体实现
	@Override
	protected void onPause() {
		// Passes the pause to the embedded ringtone activity, saying whether the host is
		// finishing.
		activityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	// 屏幕回复的具体实现
	@Override
	protected void onResume() {

		// Resumes the embedded activity, then rereads the skin in case the skin picker changed it.
		activityManager.dispatchResume();
		this.viewFlag = this.readViewFlag();
		System.out.println(lastViewFlag + "viewfalg");
		// If the saved skin is 2 and lastViewFlag is 0, lastViewFlag becomes 2 and the night skin
		// is applied; on a later resume with the same value nothing is reapplied.
		if (viewFlag != lastViewFlag) {
			lastViewFlag = viewFlag;
			applyTheme(this.lastViewFlag);
		}
		super.onResume();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 保存下载
	public void saveDownload(String url) {
		// Fields start as null; if songInfo is null or decoding throws, the row is stored with
		// null title, artist and album.
		String title = null;
		String artist = null;
		String album = null;

		try {
			if (songInfo != null) {
				// Song fields are URL-encoded and decoded using the gb2312 charset.
				title = URLDecoder.decode(songInfo.song, "gb2312").toString();
				artist = URLDecoder.decode(songInfo.artist, "gb2312")
						.toString();
				album = URLDecoder.decode(songInfo.album, "gb2312").toString();
			}
		} catch (final UnsupportedEncodingException ex) {
		} catch (final Exception ignore) {
		}
		final ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("artist", artist);
		cv.put("album", album);
		cv.put("lyric", songInfo == null ? null : songInfo.lyricUrl);
		// Queues the download through the control provider with control set to 0; the URL is
		// stored as uri.
		cv.put("control", Integer.valueOf(0));
		cv.put("uri", url);
		cv.put("mimetype", "audio/mp3");
		// The hint joins title and artist with a dash, so with no song info it reads "null-null".
		cv.put("hint", title + "-" + artist);
		final Uri downloadedUri = this.getContentResolver().insert(
				ControlContract.CONTENT_URI, cv);
		// A null Uri means the insert failed, and the user sees a database error instead of the
		// download-started message.
		if (downloadedUri == null) {
			Toast.makeText(this, R.string.ERR_DATABASE_FAILURE,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this,
					getString(R.string.INFO_DOWNLOAD_STARTED, title),
					Toast.LENGTH_LONG).show();
		}
	}

	// slides view in from the right.
	protected Animation slideInFromRight() {
		// Moves from one parent width to the right to its resting place over 400 ms, speeding up
		// as it goes; the other three animations use the same duration and interpolator with
		// different start and end offsets.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(400);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	// slides view out to the left

	protected Animation slideOutToLeft() {

		// Paired with slideInFromRight for a left swipe: the old page leaves toward the left while
		// the new one enters from the right.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(400);
		outtoLeft.setInterpolator(new AccelerateInterpolator());

		return outtoLeft;

	}

	// slides views in from the left.

	protected Animation slideInFromLeft() {
		// Used for a right swipe; it mirrors slideInFromRight.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(400);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;

	}

	// slides view out to the right.

	protected Animation slideOutToRight() {
		// Paired with slideInFromLeft so the outgoing page leaves toward the right.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(400);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;

	}

	protected void showExitDialog() {
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
		// The three choices are handled by index in HomeRateDialogListener.
		String[] rateDialogItems = { "Background music", "Exit", "Rate me" };
		exitDialog.setItems(rateDialogItems, new HomeRateDialogListener(this));
		exitDialog.setTitle(R.string.prompt);
		exitDialog.create().show();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("mGestureDetector");
		System.out.println("tttttttttttt");
		// Every touch on the search panel and flipper goes to the shared detector, and its result
		// decides whether the touch is consumed.
		return gestureDetector.onTouchEvent(event);
	}

}
