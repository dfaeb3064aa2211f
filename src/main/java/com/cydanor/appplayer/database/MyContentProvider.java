package com.cydanor.appplayer.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * @Provider que controla o acesso às duas estruturas de banco {@link Song} e
 *            {@link Playlist}
 * 
 */
public class MyContentProvider extends ContentProvider {

	// As uris que indicam cada um dos dois provedores de dados
	public static final Uri songUri = Uri.parse("content://com.cydanor.appplayer/song");
	/**
	 * Routing in this class depends only on the path ending in "/song"; any other URI, including
	 * unknown ones, falls through to the playlist table.
	 */
	public static final Uri playlistUri = Uri.parse("content://com.cydanor.appplayer/playlist");

	private DatabaseHelper helper;
	private SQLiteDatabase database;

	/**
	 * @carrega o banco de dados a partir do {@link DatabaseHelper} e realiza o
	 *          retorno.
	 * 
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase getDatabase() {

		// verifica se a database está carregada.
		if (database != null && database.isOpen()) {
			return database;
		} else {
			return helper.getWritableDatabase();
		}
	}

	/**
	 * Delete no provider
	 * 
	 * @param uri
	 *            Uri qualificador da estrutura a ser utilizada
	 * 
	 * @param selection
	 *            define opção com where sql
	 * 
	 * @param selectionArgs
	 *            Argumentos adicionais para o where sql
	 * 
	 * @return O número de linhas afetadas pelo delete
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// A null or empty selection deletes every row of the chosen table.
		if (uri.toString().endsWith("/song")) {
			return getDatabase().delete(Song.TABLE_NAME, selection, selectionArgs);
		} else {
			return getDatabase().delete(Playlist.TABLE_NAME, selection, selectionArgs);
		}
	}

	/**
	 * Datatype do provider
	 * 
	 * @param uri
	 *            Uri qualificador da estrutura a ser utilizada
	 * 
	 * @return datatype
	 */
	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for either URI.
		return null;
	}

	/**
	 * insert no provider
	 * 
	 * @param uri
	 *            Uri qualificador da estrutura a ser utilizada
	 * 
	 * @param values
	 *            COntentvalues com a row a ser inserida
	 * 
	 * @return Uri que indica o id da linha inserida
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.toString().endsWith("/song")) {
			// The database name is passed as the null-column hack, so an empty values set inserts
			// a row with a column of that name.
			long rowId = getDatabase().insert(Song.TABLE_NAME, DatabaseHelper.dbName, values);
			// insert returns -1 on failure, which yields a URI ending in "/-1" rather than an
			// error.
			return ContentUris.withAppendedId(songUri, rowId);
		} else {
			long rowId = getDatabase().insert(Playlist.TABLE_NAME, DatabaseHelper.dbName, values);
			return ContentUris.withAppendedId(playlistUri, rowId);
		}
	}

	/**
	 * Cria o conteudo do provider
	 * 
	 * @return se foi criado
	 */
	@Override
	public boolean onCreate() {

		// cria o conteudo
		helper = new DatabaseHelper(getContext());
		// The connection is opened eagerly at provider creation, and creation reports failure if
		// it is not open.
		database = helper.getWritableDatabase();

		return database != null && database.isOpen();
	}

	/**
	 * Query no provider
	 * 
	 * @param uri
	 *            Uri qualificador da estrutura a ser utilizada
	 * 
	 * @param projection
	 *            campos retornados
	 * 
	 * @param selection
	 *            define opção com where sql
	 * 
	 * @param selectionArgs
	 *            Argumentos adicionais para o where sql
	 * 
	 * @param sortOrder
	 *            ordenamento
	 * 
	 * @return Cursor com o resultado
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Queries through the provider always return null; reads go through PlaylistStore instead.
		return null;
	}

	/**
	 * Update no provider
	 * 
	 * @param uri
	 *            Uri qualificador da estrutura a ser utilizada
	 * 
	 * @param values
	 *            Campos e valor a serem atualizados
	 * 
	 * @param selection
	 *            define opção com where sql
	 * 
	 * @param selectionArgs
	 *            Argumentos adicionais para o where sql
	 * 
	 * @return as linhas afetadas
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uri.toString().endsWith("/song")) {
			return getDatabase().update(Song.TABLE_NAME, values, selection, selectionArgs);
		} else {
			return getDatabase().update(Playlist.TABLE_NAME, values, selection, selectionArgs);
		}
	}
}
