/*
 * Reads playlist and song rows, and deletes song rows, directly through SQLiteDatabase. It uses
 * the same database name and version as the content provider, so it sees the rows that
 * Playlist.save and Song.save insert. The constructor opens a writable database that is kept for
 * the object's lifetime. Every method catches exceptions, prints them and returns a default result
 * instead of throwing.
 */
package com.cydanor.appplayer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistStore {
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	private Context context;

	public PlaylistStore(Context context) {
		this.context = context;
		helper = new DatabaseHelper(this.context, DatabaseHelper.dbName, DatabaseHelper.dbVersion);
		database = helper.getWritableDatabase();
	}

	public List<Playlist> getPlaylists() {
		List<Playlist> result = new ArrayList<Playlist>();
		try {
			Cursor cursor = database.query(Playlist.TABLE_NAME, null, null, null, null, null, null);
			try {
				if (cursor != null) {
					// A fresh cursor sits before the first row, so move(1) visits each row in turn
					// and returns false after the last.
					while (cursor.move(1)) { // avança para a próxima linha
						result.add(new Playlist(cursor));
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean hasPlaylist(String name) {
		boolean result = false;
		try {

			Cursor cursor = database.query(Playlist.TABLE_NAME, null, "name = ?", new String[] { name }, null, null, null);
			try {
				if (cursor != null && cursor.move(1)) { // existe ao menos uma linha
					result = true;
				} else {
					result = false;

				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	public boolean deleteSongsByPlaylist(int id) {
		boolean result = false;
		try {
			// True means only that the statement ran; deleting zero rows, for a playlist with no
			// songs, still returns true.
			database.execSQL("DELETE FROM " + Song.TABLE_NAME + " WHERE " + Song.FIELD_PLAYLISTID + " = " + id);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	public Playlist getPlaylistByName(String name) {
		// Never null: when no row matches or the query fails, callers get an empty Playlist with
		// id 0 and a null name.
		Playlist result = new Playlist();
		Cursor cursor = null;
		try {
			cursor = database.query(Playlist.TABLE_NAME, null, "name = ?", new String[] { name }, null, null, null);
			if (cursor != null && cursor.move(1)) { // primeira linha encontrada
				result = new Playlist(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public List<Song> getSongsByPlaylist(int id) {
		List<Song> result = new ArrayList<Song>();

		try {
			// The id is concatenated into the selection, so id 3 gives "playlist = 3".
			Cursor cursor = database.query(Song.TABLE_NAME, null, Song.FIELD_PLAYLISTID + " = " + id, null, null, null,
					null);

			try {
				if (cursor != null) {
					while (cursor.move(1)) {
						result.add(new Song(cursor));
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
