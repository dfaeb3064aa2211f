package com.cydanor.appplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper - Utilizado para manipular o database a partir do
 * {@link PlaylistStore} e do {@link MyContentProvider}
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static String dbName = "mp3player";
	public static int dbVersion = 1;
	public static String dbPath = "/data/data/com.cydanor.appplayer/databases/";

	/**
	 * Construtor 1 - Com nome e versão pré-definidos
	 * 
	 * @param context
	 *            Context do componente que solicita
	 */
	public DatabaseHelper(Context context) {
		// Uses the fixed name "mp3player" and version 1, matching PlaylistStore's explicit
		// arguments.
		super(context, dbName, null, dbVersion);
	}

	/**
	 * Construtor 2 - Com nome e versão definidos pelo solicitador
	 * 
	 * @param context
	 *            Context do componente que solicita
	 * @param name
	 *            Nome da base
	 * @param version
	 *            Versão da base
	 */
	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Método onCreate do database helper
	 * 
	 * @param database
	 *            objeto database utilizado para criar as tabelas
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// Cria a tabela de playlist
		database.execSQL("CREATE TABLE " + Playlist.TABLE_NAME + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT UNIQUE not null " + ")");

		// Cria a tabela de song
		database.execSQL("CREATE TABLE " + Song.TABLE_NAME + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "songEntityJson TEXT not null," + "playlist INTEGER not null " + ")");
	}

	/**
	 * Método onUpgrade do database helper
	 * 
	 * @param database
	 *            objeto database utilizado para realizar o upgrade
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

}
