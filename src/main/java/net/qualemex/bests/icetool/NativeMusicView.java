/*
 * A FrameLayout page with two tabs over one ListView. The native tab lists audio rows from
 * MediaUris.CONTENT_URI, newest lastmod first; the favourite tab lists rows from FavoriteStore.
 * The static mode field records which tab is active and steers onItemClick, which packs the tapped
 * row into a "nativemusiclongclick" broadcast. The native list is loaded through the adapter's
 * query handler, and swapCursor passes a loaded cursor to the adapter. Touches on the list also go
 * to the supplied GestureDetector.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.FavoriteStore;

public class NativeMusicView extends FrameLayout implements View.OnClickListener,View.OnTouchListener,android.widget.AdapterView.OnItemClickListener,android.widget.AdapterView.OnItemLongClickListener
{
      private Activity  activity;//本地音乐Activity的引用
	private Button nativeMusicButton;        //本地音乐按钮
	private Button favoriteButton; 		  //我的喜欢按钮
	private ListView listView; 								  //搜索或本地或我的喜欢显示的布局	
	private FavoriteSongAdapter favoriteAdapter;
	
	 /**
	  * Last cursor given to the native list; swapCursor schedules its delayed message only while
	  * this is null.
	  */
	 Cursor cursor = null;
	 NativeMusicAdapter nativeAdapter = null;
	/**
	 * Static, so every instance shares one value: 0 is set after the native tab loads, and
	 * loadFavorites sets 1.
	 */
	private static int mode;//标识当前选中的是本地音乐还是我的喜欢
    private GestureDetector gestureDetector; //手势
    
	/**
	 * Registered by the two-argument constructor for media-unmounted and scan-finished broadcasts.
	 */
	private BroadcastReceiver scanReceiver = new ListReceiver(this);
	 /**
	  * Receives message 0, which swapCursor posts one second after a first load.
	  */
	 Handler handler = new ListHandler(this);
    /**
     * Only stores the activity; the views, listeners, receiver and gesture detector are all set up
     * by the two-argument constructor.
     */
    public NativeMusicView(Activity c) {
          
           super(c);
          activity = c;
         
	}

    /**
     * Builds the page: the two tab buttons over one list, with the native music list shown first.
     */
    public NativeMusicView(Activity c, GestureDetector gestureDetector) {
           this(c);
           this.gestureDetector = gestureDetector;
           // Inflated with no parent, then attached to this FrameLayout by addView.
           View view = LayoutInflater.from(c).inflate(R.layout.nativemusic_page, null);
           nativeMusicButton = (Button) view.findViewById(R.id.nativemusic1);
           favoriteButton = (Button) view.findViewById(R.id.nativefavorite2);
           listView = (ListView) view.findViewById(R.id.nativemusic_list);
           nativeMusicButton.setOnClickListener(this);
           favoriteButton.setOnClickListener(this);
           listView.setOnItemClickListener(this);
           listView.setOnItemLongClickListener(this);
           listView.setOnTouchListener(this);
           addView(view);
           IntentFilter filter = new IntentFilter();
           filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
           filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
           // Media broadcasts carry a file data URI, and a filter with no data scheme matches none
           // of them.
           filter.addDataScheme("file");
           c.registerReceiver(scanReceiver, filter);
           onClick(nativeMusicButton);
	}
    
    /**
     * The first call creates the adapter with no cursor and starts an asynchronous query. Later
     * calls reattach the kept adapter, reuse its cursor if it has one, and query again only when
     * it has none.
     */
    private void refreshList() {
    	
    	if (nativeAdapter == null) {
    		
    	
    	nativeAdapter = new NativeMusicAdapter(activity, this,
    				  R.layout.search_item, cursor, new String[] {}, new int[] {});
    	
    	listView.setAdapter(nativeAdapter);
    		
    		 
    		
    	
    		queryMusic(nativeAdapter.getQueryHandler());
    		
    		 		
    	} else {
    		
    		nativeAdapter.setOwner(this);
	    	listView.setAdapter(nativeAdapter);
	    	// Copying the adapter's cursor into this.cursor before swapCursor means no new delayed
	    	// message is posted.
	    	cursor = nativeAdapter.getCursor(); 
	    	if (cursor != null) {
	    		
	    		swapCursor(cursor);
	    	} else { 
	    		
	    		
	    		queryMusic(nativeAdapter.getQueryHandler());
	    	}
    	}
    }
	
	 /**
	  * With a handler, starts query token 0 with no cookie and returns null at once. Without one,
	  * it queries the resolver synchronously and returns the cursor, or null when the resolver is
	  * null or throws UnsupportedOperationException.
	  */
	 Cursor queryMusic(AsyncQueryHandler queryHandler) {
		 
		 // The projection includes _data, title, artist, album and lyric, which playFromCursor and
		 // onItemClick read by name.
		 String[] cols = new String[] { 
			         MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			         "title", "artist",  "lyric",  "album",  "lastmod"
		         };
		 Cursor cursor = null;
		 if (queryHandler != null) {
		  	 
		        queryHandler.startQuery(0, null, MediaUris.CONTENT_URI, cols,
		        		null, null, "lastmod DESC");
		      
		     
		   } else {  
		        try { 
		         	ContentResolver resolver =activity.getContentResolver(); 
		        	if (resolver != null) {
		   
		        		cursor = resolver.query(MediaUris.CONTENT_URI,
		                     cols, null,null, "lastmod DESC");
		        		         		       		
		             }
		          } catch (UnsupportedOperationException ex) {
		         }
		       
		   }
			return cursor;
 }
	 
	 /**
	  * Builds a new FavoriteStore cursor and adapter on each call. startManagingCursor ties the
	  * cursor to the activity's lifecycle.
	  */
	 private void loadFavorites() { 
 	      FavoriteStore favoriteStore = new FavoriteStore(activity);
 	      Cursor favoriteCursor = favoriteStore.queryAll();   
	      this.activity.startManagingCursor(favoriteCursor);
	      System.out.println(favoriteCursor.getCount()+"");

	      favoriteAdapter = new FavoriteSongAdapter(activity,
                  R.layout.search_item, favoriteCursor,
                  new String[] {}, new int[] {});
      listView.setAdapter(favoriteAdapter);
      mode = 1;
   }
	  /**
	   * Acts only once nativeAdapter exists; on a first load, message 0 goes to handler after 1000
	   * ms.
	   */
	  final void swapCursor(Cursor cursor) {
			if (nativeAdapter != null)
			{ 
				nativeAdapter.changeCursor(cursor);
				if (this.cursor == null)
				{
					// 如果this.cursor为null，则是刚刚创建，列表显示也还没有生成
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
   
	 /**
	  * Sets both tabs unselected and white; onClick then marks the chosen tab black and selected.
	  */
	 private void resetTabs() {
   
	   favoriteButton.setSelected(false);
	   nativeMusicButton.setSelected(false);
      
	   favoriteButton.setTextColor(Color.WHITE);
	   nativeMusicButton.setTextColor(Color.WHITE);
   }
	  
	
	 
	 //从Intent中获得音乐，并开始播放
	  public void playFromIntent(Intent intent) {
		    // Only a path that names an existing regular file starts playback and returns early;
		    // every other case ends at the ERR_FILE_NOT_EXIST toast below.
		    String fPath =intent.getStringExtra("filepath");
		     
		     if(fPath != null)
		     { 
		   java.io.File f = new java.io.File(fPath); 
		   if (!f.exists() || !f.isFile()) {
			   Toast.makeText(activity, this.getResources().getString(R.string.file_null),2000).show();
		   }
		      else
		      {
		       String musicTitle  = intent.getStringExtra("songname");
		       String singer = intent.getStringExtra("artist");
		       String album = intent.getStringExtra("album");
		       String  lyricURL = intent.getStringExtra("lyricURL");
		       // The final argument 8 is passed to startStream as it is; PlayHandler passes 9 for
		       // search results.
		       StreamStarterActivity0.startStream(activity, fPath, musicTitle, singer, album, lyricURL, 8);
		       return;
		      }
		     
		     }
		     
		     Toast.makeText(activity,this.getResources().getString(R.string.ERR_FILE_NOT_EXIST),Toast.LENGTH_LONG).show();
	  }
	  
	  //从指针中获得音乐，并开始播放
	  public void playFromCursor(Cursor cursor) {
		  // Reads the cursor's current row, so the caller has to position it first; the column
		  // names match those queryMusic projects.
		  String fPath =cursor.getString(cursor.getColumnIndex("_data"));
		  if(fPath != null)
		     { 
		   
		   File f = new File(fPath); 
		   if (!f.exists() || !f.isFile()) {
			   Toast.makeText(activity, this.getResources().getString(R.string.file_null),2000).show();
		   }
		      else
		      {
		       
		       String singer =cursor.getString(cursor.getColumnIndex("artist"));
		       String album = cursor.getString(cursor.getColumnIndex("album"));
		       String  musicTitle = cursor.getString(cursor.getColumnIndex("title"));
		       String lyricURL = cursor.getString(cursor.getColumnIndex("lyric"));
		       
		       StreamStarterActivity0.startStream(activity, fPath, musicTitle, singer, album, lyricURL, 8);
		       return;
		      }
		  
		}
		  Toast.makeText(activity,this.getResources().getString(R.string.ERR_FILE_NOT_EXIST),Toast.LENGTH_LONG).show();
		  
		    
	  } 

@Override
public void onClick(View v) {
	
	// The native tab sets mode to 0 only after refreshList returns, and loadFavorites sets 1
	// itself; taps on other view ids are ignored.
	switch(v.getId())
	{
	  case R.id.nativemusic1:
		  resetTabs();
		   nativeMusicButton.setTextColor(Color.BLACK);
		   nativeMusicButton.setSelected(true);
	
		   refreshList(); 
		   mode = 0 ;
		   break;
		   
	  case R.id.nativefavorite2:
		  resetTabs();
		  favoriteButton.setTextColor(Color.BLACK);
		  favoriteButton.setSelected(true);
	
		  loadFavorites();
	      break;              
	}
}

@Override
public void onItemClick(AdapterView parent, View view, int position, long id) {
	
	// Both tabs use this one action with different extras; button_flag tells receivers which set
	// to read, and download_id carries the list position, not a row id.
	Intent intent = new Intent("nativemusiclongclick");
    if( 0==mode )
    {
    Cursor cursor = (Cursor) nativeAdapter.getItem(position); 
	// getItem gives null when the adapter has no cursor, so a tap before the first load does
	// nothing.
	if (cursor == null) {
		return; 
	} 
	
	// Native rows send _id as mSelectedItem, title as songTitle and _data as fPath.
	int _id = cursor.getInt(cursor.getColumnIndex("_id"));
	String singer = cursor.getString(cursor.getColumnIndex("artist"));
	String albumName = cursor.getString(cursor.getColumnIndex("album"));
	String musicTitle= cursor.getString(cursor.getColumnIndex("title"));
	String lyricURL = cursor.getString(cursor.getColumnIndex("lyric"));
	String filepath = cursor.getString(cursor.getColumnIndex("_data"));

	intent.putExtra("mSelectedItem", _id);
	intent.putExtra("songTitle", musicTitle);
	intent.putExtra("artist", singer);
	intent.putExtra("album", albumName);
	intent.putExtra("lyricURL", lyricURL);
	intent.putExtra("fPath",filepath);
    intent.putExtra("button_flag",mode);
	intent.putExtra("download_id", position);
    System.out.println("button_flag"+mode);
       activity.sendBroadcast(intent);
  }
    
   if(1==mode)
   {
    // Favourite columns songname, atist, lyricurl and fpath are sent as songname, artist, lyricURL
    // and filepath, the same extras playFromIntent reads.
    Cursor  favoriteCursor = (Cursor )favoriteAdapter.getItem(position);  
	if(favoriteCursor != null)
	{ 
		int _idF = favoriteCursor.getInt(favoriteCursor.getColumnIndex("_id"));
		String musicTitleF = favoriteCursor.getString(favoriteCursor.getColumnIndex("songname"));
		String singerF = favoriteCursor.getString(favoriteCursor.getColumnIndex("atist"));
		String albumNameF = favoriteCursor.getString(favoriteCursor.getColumnIndex("album"));
		String lyricURLF = favoriteCursor.getString(favoriteCursor.getColumnIndex("lyricurl"));
		String filepathF = favoriteCursor.getString(favoriteCursor.getColumnIndex("fpath"));
		intent.putExtra("_id", _idF);
		intent.putExtra("songname", musicTitleF);
		intent.putExtra("artist", singerF);
		intent.putExtra("album", albumNameF);
		intent.putExtra("lyricURL", lyricURLF);
		intent.putExtra("filepath", filepathF);
		
	    intent.putExtra("button_flag",mode);//当前点击的是本地音乐列表还是我的喜欢列表
	    intent.putExtra("download_id", position);
		activity.sendBroadcast(intent);
	}
    }
   
     
}

@Override
public boolean onItemLongClick(AdapterView parent, View view, int position,
		long id) {
	// Returns false, so long presses are left unhandled here.
	return false;
	
}

@Override
public boolean onTouch(View v, MotionEvent event) {
	// The event first goes to this view's own touch handling; when the detector returns true, the
	// list itself does not receive it.
	super.onTouchEvent(event);
	return this.gestureDetector.onTouchEvent(event);
}
}
