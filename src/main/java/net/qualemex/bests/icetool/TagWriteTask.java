/*
 * Writes the title, artist, album and genre from EditId3Activity's edit boxes into the audio
 * file's tag with jaudiotagger. onPreExecute shows a non-cancelable progress dialog and copies the
 * file path and the four texts into fields on the UI thread. doInBackground writes them off that
 * thread. onPostExecute updates the media store and both the old-value and edit views, then
 * dismisses the dialog. These fields are the only way data reaches the background write.
 */
package net.qualemex.bests.icetool;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

class TagWriteTask extends AsyncTask<Void, Void, Boolean> {
  /**
   * Filled by onPreExecute and read later by the background write and by applyResult.
   */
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

  /**
   * Runs on the background thread through doInBackground; its argument is not used.
   */
  protected Boolean runWrite(Void[] voids) {
    return writeTagsToFile();
  }

  /**
   * Views and the media store change only on success, false when the file could not be read or
   * saved. The progress dialog closes and the activity's weak reference to this task is cleared
   * in every case.
   */
  protected void applyResult(Boolean success) {
    if (success.booleanValue()) {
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
    if (activity.taskRef != null) {
      activity.taskRef.clear();
      activity.taskRef = null;
    }
  }

  /**
   * If the file already has a tag, it is edited in place. Otherwise the same four fields go into a
   * new ID3v24Tag that is attached before saving.
   */
  boolean writeTagsToFile() {
    try {
      AudioFile audioFile = AudioFileIO.read(new File(filePath));
      Tag tag = audioFile.getTag();
      if (tag != null) {
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        // commit writes the changes back to the file; any read, field or write error goes to the
        // catch, and the method returns false.
        audioFile.commit();
      } else {
        ID3v24Tag newTag = new ID3v24Tag();
        newTag.setField(FieldKey.TITLE, title);
        newTag.setField(FieldKey.ARTIST, artist);
        newTag.setField(FieldKey.ALBUM, album);
        newTag.setField(FieldKey.GENRE, genre);
        audioFile.setTag(newTag);
        audioFile.commit();
      }
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  protected Boolean doInBackground(Void[] params) {
    return runWrite(params);
  }

  @Override
  protected void onPostExecute(Boolean success) {
    applyResult(success);
  }

  @Override
  protected void onPreExecute() {
    // The dialog is shown before the fields are read and cannot be cancelled, so it stays up until
    // applyResult dismisses it.
    progressDialog = new ProgressDialog(activity);
    progressDialog.setTitle(R.string.dialog_write_id3_tags);
    progressDialog.setMessage(activity.getString(R.string.dialog_msg_write_tags));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
    // The views are read here, on the UI thread, because Android views must not be touched from
    // doInBackground.
    filePath = activity.filename;
    title = activity.titleEdit.getText().toString();
    // Blank boxes become "Unknow", so every tag field gets a non-empty value: for example, an
    // empty genre box writes Unknow as the genre.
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
