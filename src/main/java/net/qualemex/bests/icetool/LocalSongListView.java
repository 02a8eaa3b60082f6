/*
 * Shows the app's song list from MediaUris.CONTENT_URI, newest first by lastmod, inside a frame
 * layout, and opens EditId3Activity for a tapped song. The constructor inflates the list,
 * registers a receiver for media-unmounted and scan-finished broadcasts, then binds a
 * LocalSongListAdapter whose query handler loads the songs asynchronously. A tap looks up the
 * row's file path in the MediaStore audio table and passes its id, title, artist and album as
 * extras. Touches on the list are also fed to the shared gesture detector.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.MiscUtil;

public class LocalSongListView extends FrameLayout implements View.OnTouchListener, AdapterView.OnItemClickListener{
	private ListView listView;
	Cursor cursor = null;
	LocalSongListAdapter adapter = null;
	/**
	 * These are the columns read from the MediaStore audio table when a tapped row is matched by
	 * path.
	 */
	private static String[] songProjection = {"_id", "title", "title_key", "_data", "album", "artist", "artist_id", "duration"};
	private View listContainer;
	BroadcastReceiver mediaReceiver = new ScanCompleteReceiver(this);
	Handler updateHandler = new ScanHandler(this);
	Activity activity;
	private GestureDetector gestureDetector;
	/**
	 * This field is static, so every instance shares it; each constructor replaces it with a new
	 * empty list.
	 */
	private static ArrayList cachedItems;
	
	/**
	 * With a query handler, the query runs asynchronously and null is returned. Without one, it
	 * runs on the calling thread and returns the cursor, or null if the resolver is missing or the
	 * provider throws UnsupportedOperationException.
	 */
	Cursor queryAllSongs(AsyncQueryHandler queryHandler) {
		String[] cols = new String[] {
				"_id", "_data", "title", "artist",
				"lyric", "album", "lastmod" };
		Cursor cursor = null;
		if (queryHandler != null)
			queryHandler.startQuery(0, null, MediaUris.CONTENT_URI,
					cols, null, null,
					"lastmod DESC");
		else {
			try {
				ContentResolver resolver = activity.getContentResolver();
				if (resolver != null) {
					cursor = resolver.query(MediaUris.CONTENT_URI, cols, null, null,
							"lastmod DESC");
				}
			} catch (UnsupportedOperationException ex) {
			}
		}
		return cursor;
	}

	private Cursor querySongByPath(String filePath) {
		// sqlEscapeString quotes the path and doubles any single quote, so it's.mp3 becomes
		// 'it''s.mp3' in the clause.
		String pathClause = " AND _data=" + DatabaseUtils.sqlEscapeString(filePath);
		// Only rows with a non-empty title and is_music=1 match, so a file the media scanner has
		// not indexed yields an empty cursor.
		return activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection,  "title != '' AND is_music=1" + pathClause, null,
				null);
	}

	public LocalSongListView(Activity context,  GestureDetector gestureDetector ) {
		super(context);
		this.gestureDetector = gestureDetector;
		this.activity = context;
		initViews();
		// initViews must run before bindAdapter, because bindAdapter sets the adapter on the list
		// view that initViews creates.
		cachedItems = new ArrayList();
		bindAdapter();
	}

	private void bindAdapter() {
		
		// A first bind creates the adapter and starts the query. A rebind reuses the adapter's
		// current cursor and queries again only if it has none.
		if (adapter == null) {
			adapter = new LocalSongListAdapter(activity, this, R.layout.search_item,
					cursor, new String[0], new int[0]);
			listView.setAdapter(adapter);
			queryAllSongs(adapter.getQueryHandler());
		} else {
			adapter.setOwner(this);
			listView.setAdapter(adapter);
			cursor = adapter.getCursor();
			if (cursor != null) {
				swapCursor(cursor);
			} else {
				queryAllSongs(adapter.getQueryHandler());
			}
		}
	}

	void swapCursor(Cursor cursor) {
		if(adapter != null){
			adapter.changeCursor(cursor);
			// While this view's own cursor field is still null, message 0 is posted to
			// updateHandler one second later.
			if(this.cursor == null ){
				updateHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	private void initViews() {
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The file scheme is needed because these media broadcasts carry a file: data URI, and a
		// filter without it would not match them.
		iFilter.addDataScheme("file");
		activity.registerReceiver(mediaReceiver, iFilter);
		
		listContainer=LayoutInflater.from(activity).inflate(R.layout.view4,null);
		listView=(ListView) listContainer.findViewById(R.id.nativelist);
		listView.setDividerHeight(1);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);

		addView(listContainer);

	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Cursor rowCursor = (Cursor) adapter.getItem(position);

        if (rowCursor != null) {
        	Intent i = new Intent(activity, EditId3Activity.class);
        	Cursor songCursor = querySongByPath(rowCursor.getString(rowCursor.getColumnIndex("_data")));
        	
        	// If the path is not found in MediaStore, the tap does nothing.
        	if(songCursor.getCount() > 0){	
        		songCursor.moveToFirst();
        		long songId = songCursor.getLong( songCursor.getColumnIndex(MediaStore.Audio.Media._ID));
        		String title = songCursor.getString( songCursor.getColumnIndex( MediaStore.Audio.Media.TITLE));
        		String artist = songCursor.getString( songCursor.getColumnIndex( MediaStore.Audio.Media.ARTIST));
        		String album = songCursor.getString( songCursor.getColumnIndex( MediaStore.Audio.Media.ALBUM));
        		
        		i.putExtra("filename", rowCursor.getString(rowCursor.getColumnIndex("_data")));
        		i.putExtra(MediaStore.MediaColumns.TITLE, MiscUtil.latin1ToGbk(title));
        		i.putExtra(MediaStore.Audio.Media.ARTIST, MiscUtil.latin1ToGbk(artist));
        		i.putExtra(MediaStore.Audio.Media.ALBUM, MiscUtil.latin1ToGbk(album));
        		// The uri extra is the item's content URI: for example, id 15 gives the external
        		// audio URI followed by /15.
        		i.putExtra("uri", ContentUris.withAppendedId(
        				 MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
    		                        songId).toString());
            	activity.startActivity(i);
        	}
        	
        	
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view's own touch handling runs first. Returning the gesture detector's result means
		// a true value consumes the event before the list handles it.
		super.onTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}
}
