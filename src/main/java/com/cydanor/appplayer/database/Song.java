package com.cydanor.appplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;

/**
 * Objeto mapeando Song no database
 */
public class Song implements Serializable {

	private int id;
	private String json;
	private int playlistId;

	// Campos utilizados no provider
	public static final String FIELD_ID = "id";
	public static final String FIELD_JSON = "songEntityJson";
	public static final String FIELD_PLAYLISTID = "playlist";

	// tabela
	public static final String TABLE_NAME = "song";

	public Song() {
	}

	/**
	 * Construtor que recebe um cursor para desserializar
	 * 
	 * @param cursor
	 *            cursor a ser desserializado
	 */
	public Song(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
		json = cursor.getString(cursor.getColumnIndex(FIELD_JSON));
		// Requires the cursor to hold all three columns by these names.
		playlistId = cursor.getInt(cursor.getColumnIndex(FIELD_PLAYLISTID));
	}

	/**
	 * Método que adiciona song ao Provider
	 * 
	 * @param context
	 *            Context utilizado para acessar o ContentResolver
	 * 
	 * @return id indicando o id da song gravada
	 */
	public int save(Context context) {
		ContentValues values = new ContentValues();
		values.put(FIELD_JSON, json);
		values.put(FIELD_PLAYLISTID, playlistId);

		// Insere
		Uri uri = context.getContentResolver().insert(MyContentProvider.songUri, values);
		id = Integer.parseInt(uri.getPathSegments().get(1));

		return id;
	}

	// Getter
	public String getJson() {
		return json;
	}

	// Setter
	public void setPlaylistId(int id) {
		this.playlistId = id;
	}

	// Setter
	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * Método que deleta do provider
	 * 
	 * @param context
	 *            Context utilizado para acessar o ContentResolver
	 * 
	 * @return número de linhas afetadas
	 */
	public int delete(Context context) {

		// Deleta
		return context.getContentResolver().delete(MyContentProvider.songUri, String.format("%s = %d", FIELD_ID, id),
				null);
	}

}
