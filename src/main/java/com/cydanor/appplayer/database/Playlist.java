package com.cydanor.appplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;

/** 
 * Objeto mapeando playlist no database
 */
public class Playlist implements Serializable {

	private int id;
	private String name;

	// Campos utilizados no provider
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";

	// tabela
	public static final String TABLE_NAME = "playlist";

	public Playlist() {
	}

	/**
	 * Construtor que recebe um cursor para desserializar
	 * 
	 * @param cursor
	 *            cursor a ser desserializado
	 */
	public Playlist(Cursor cursor) {
		// Column lookup is by name, so the cursor must include the id and name columns.
		id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
		name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
	}

	/**
	 * Método que adiciona playlist ao Provider
	 * 
	 * @param context
	 *            Context utilizado para acessar o ContentResolver
	 * 
	 * @return id da playlist adicionada
	 */
	public int save(Context context) {
		ContentValues values = new ContentValues();
		values.put(FIELD_NAME, name);

		// Insere
		Uri uri = context.getContentResolver().insert(MyContentProvider.playlistUri, values);
		id = Integer.parseInt(uri.getPathSegments().get(1));

		return id;
	}

	// Getter
	public String getName() {
		return name;
	}

	// Setter
	public void setId(int id) {
		this.id = id;
	}

	// Setter
	public void setName(String name) {
		this.name = name;
	}

	// Getter
	public int getId() {
		return this.id;
	}

	/**
	 * Método que atualiza o provider
	 * 
	 * @param context
	 *            Context utilizado para acessar o ContentResolver
	 * 
	 * @return número de linhas atualizadas
	 */
	public int update(Context context) {
		ContentValues values = new ContentValues();
		// Writes the id back over itself; the WHERE "id = 5" for id 5 selects the one row to
		// change.
		values.put(FIELD_ID, id);
		values.put(FIELD_NAME, name);

		// Atualiza
		return context.getContentResolver().update(MyContentProvider.playlistUri, values,
				String.format("%s = %d", FIELD_ID, id), null);
	}

	/**
	 * Método que deleta do provider
	 * 
	 * @param context
	 *            Context utilizado para acessar o ContentResolver
	 * 
	 * @return número de linhas deletadas
	 */
	public int delete(Context context) {

		// Deleta
		return context.getContentResolver().delete(MyContentProvider.playlistUri, String.format("%s = %d", FIELD_ID, id),
				null);
	}

}
