package net.qualemex.bests.icetool;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

/**
 * Writes title, artist, album and genre into the file's tags off the UI thread, then copies them
 * to the media store and the edit screen.
 */
class TagWriteTask extends AsyncTask<Void, Void, Boolean> {
  ProgressDialog progressDialog;
  String filePath;
  String title;
  String artist;
  String album;
  String genre;
  final EditId3Activity activity;

  TagWriteTask(EditId3Activity activity) {
    this.activity = activity;
  }

  protected Boolean runWrite(Void[] voids) {
    return writeTagsToFile();
  }

  /**
   * Views and the media store change only on success, false when the file could not be read or
   * saved. The progress dialog closes and the activity's weak reference to this task is cleared
   * in every case.
   */
  protected void applyResult(Boolean paramBoolean) {
    if (paramBoolean.booleanValue()) {
      activity.updateMediaStore(filePath, title,
          artist, album);
      if (title != null) {
        activity.oldTitleView.setText(title);
        activity.titleEdit.setText(title);
      }
      if (artist != null) {
        activity.oldArtistView.setText(artist);
        activity.artistEdit.setText(artist);
      }
      if (album != null) {
        activity.oldAlbumView.setText(album);
        activity.albumEdit.setText(album);
      }
      if (genre != null) {
        activity.oldGenreView.setText(genre);
        activity.genreEdit.setText(genre);
      }
    }
    if ((progressDialog != null) && (progressDialog.isShowing()))
      progressDialog.dismiss();
    if (activity.activityRef != null) {
      activity.activityRef.clear();
      activity.activityRef = null;
    }
  }

  /**
   * If the file already has a tag, it is edited in place. Otherwise the same four fields go into a
   * new ID3v24Tag that is attached before saving.
   */
  boolean writeTagsToFile() {
    try {
      AudioFile localEdit = AudioFileIO.read(new File(filePath));
      Tag localTag = localEdit.getTag();
      if (localTag != null) {
        localTag.setField(FieldKey.TITLE, title);
        localTag.setField(FieldKey.ARTIST, artist);
        localTag.setField(FieldKey.ALBUM, album);
        localTag.setField(FieldKey.GENRE, genre);
        localEdit.commit();
      } else {
        ID3v24Tag localId31Tag = new ID3v24Tag();
        localId31Tag.setField(FieldKey.TITLE, title);
        localId31Tag.setField(FieldKey.ARTIST, artist);
        localId31Tag.setField(FieldKey.ALBUM, album);
        localId31Tag.setField(FieldKey.GENRE, genre);
        localEdit.setTag(localId31Tag);
        localEdit.commit();
      }
      return true;
    } catch (Exception localException) {
    }
    return false;
  }

  @Override
  protected Boolean doInBackground(Void[] params) {
    return runWrite(params);
  }

  @Override
  protected void onPostExecute(Boolean param) {
    applyResult(param);
  }

  @Override
  protected void onPreExecute() {
    // onPreExecute runs on the UI thread, so the edit fields are read here rather than in
    // doInBackground.
    progressDialog = new ProgressDialog(activity);
    progressDialog.setTitle(R.string.dialog_write_id3_tags);
    progressDialog.setMessage(activity.getString(R.string.dialog_msg_write_tags));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
    filePath = activity.filename;
    title = activity.titleEdit.getText().toString();
    // An empty field becomes "Unknow", so no empty value reaches the tag writer.
    if ((title == null) || (title.equals("")))
      title = "Unknow";
    artist = activity.artistEdit.getText().toString();
    if ((artist == null) || (artist.equals("")))
      artist = "Unknow";
    album = activity.albumEdit.getText().toString();
    if ((album == null) || (album.equals("")))
      album = "Unknow";
    genre = activity.genreEdit.getText().toString();
    if ((genre == null) || (genre.equals("")))
      genre = "Unknow";
  }
}
