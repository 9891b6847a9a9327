/*
 * Stores episode records in a local SQLite table "episodios" and answers queries over it. open()
 * must run before any other method: it opens the database, seeds the table from the string
 * resource when it is empty, and shifts series 4 episode numbers by 75. encherBD parses a text of
 * '£'-separated fields and '€'-separated lines into rows, replacing any row with the same series
 * and episode. Queries return either a single integer or a cursor already moved to its first row,
 * and close() releases the helper.
 */
package com.mv.meianoite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acesso à base de dados local dos episódios.
 */

public class Database {

	/**
	 * Column positions in COLUNAS_MEIANOITE, and so in cursors from getApresentador and
	 * getEpisodio, which project those columns in this order.
	 */
	public static final int MN_SERIE = 0;
	public static final int MN_EPISODIO = 1;
	public static final int MN_DATA = 2;
	public static final int MN_INICIO = 3;
	public static final int MN_FIM = 4;
	public static final int MN_APRE = 5;
	public static final int MN_VERBO = 6;
	public static final int MN_DESC = 7;

	/**
	 * Order matters: onCreate types the first two columns as INTEGER and the other six as TEXT.
	 */
	private static final String[] COLUNAS_MEIANOITE = { "serie", "episodio",
			"data", "inicio", "fim", "apresentador", "verbo", "desc" };

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "meianoite.db";

	private DatabaseHelper helper;
	private SQLiteDatabase database = null;
	private Context context = null;
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the table with an autoincrement _id, INTEGER serie and episodio, and TEXT
			// data, inicio, fim, apresentador, verbo and desc.
			StringBuilder sql = new StringBuilder("CREATE TABLE episodios");
			sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (int i = 0; i < COLUNAS_MEIANOITE.length; i++)
				if (i < 2)
					sql.append(", " + COLUNAS_MEIANOITE[i] + " INTEGER");
				else
					sql.append(", " + COLUNAS_MEIANOITE[i] + " TEXT");
			sql.append(");");
			db.execSQL(sql.toString());
		}
	}

	public Database(Context ctx) {
		this.context = ctx;
	}

	/**
	 * An aggregate query yields one row, so moveToFirst always lands on it. Rows with a NULL desc
	 * fail desc!='' and are not counted.
	 */
	public int getUltimo() {
		Cursor c = database
				.rawQuery(
						"SELECT max(episodio) FROM episodios WHERE desc!=''",
						null);
		int aux = 0;
		if (c != null) {
			c.moveToFirst();
			aux = c.getInt(0);
			c.close();
		}
		return aux;
	}

	/**
	 * Ascending order picks the nearest later episode, and descending order the nearest earlier
	 * one. For example, with episodes 8, 12 and 15 for the presenter and ep=10, the result is 12,
	 * or 8 when anterior is true. The result is 0 when nothing matches.
	 */
	public int getProximo(int apre, int ep, boolean anterior) {
		Cursor c;
		if (!anterior)
			c = database
					.rawQuery("SELECT episodio FROM episodios WHERE apresentador="
							+ apre
							+ " AND episodio>" + ep + " ORDER BY episodio ASC",
							null);
		else
			c = database
					.rawQuery("SELECT episodio FROM episodios WHERE apresentador="
							+ apre
							+ " AND episodio<"
							+ ep
							+ " ORDER BY episodio DESC", null);
		int aux = 0;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				aux = c.getInt(0);
			}
			c.close();
		}
		return aux;
	}

	/**
	 * Returns the presenter's described episodes, newest first, or null if the query throws. The
	 * caller must close the cursor.
	 */
	public Cursor getApresentador(int i) {
		Cursor c;
		try {
			c = database.query("episodios", COLUNAS_MEIANOITE,
					"apresentador=? AND desc!=''",
					new String[] { String.valueOf(i) }, null, null,
					"episodio DESC");

			if (c != null)
				c.moveToFirst();
		} catch (Exception e) {
			Log.e("MEIANOITE", "Erro no SQL; " + e);
			c = null;
		}
		return c;
	}

	/**
	 * Returns every series' row with this episode number, positioned on the first one.
	 */
	public Cursor getEpisodio(int i) {
		Cursor c;
		c = database.query("episodios", COLUNAS_MEIANOITE, "episodio=?",
				new String[] { String.valueOf(i) }, null, null, null);
		if (c != null)
			c.moveToFirst();
		return c;
	}

	/**
	 * Returns 0 if the query fails, which makes open() reseed the table.
	 */
	public int numRegistos() {
		int aux = 0;
		try {
			Cursor c = database.rawQuery(
					"SELECT count(*) FROM episodios", null);
			c.moveToFirst();
			aux = c.getInt(0);
			c.close();
		} catch (Exception e) {

		}
		return aux;
	}

	/**
	 * Returns the number of rows inserted, or -1 on any exception. Rows inserted before the
	 * exception are kept. A line whose series starts with 'M' is skipped; any other non-numeric
	 * series aborts every remaining line.
	 */
	public int encherBD(String data) {
		String ep;
		// '£' separa campos e '€' separa linhas
		data = data.replace("£", "\t");
		data = data.replace("€", "\n");
		int count = 0;
		// Lines with fewer than two fields are skipped without logging.
		String[] linhas = TextUtils.split(data, "\n");
		try {
			for (String linha : linhas) {
				String[] campos = TextUtils.split(linha, "\t");

				if (campos.length >= 2) {
					if (!campos[0].startsWith("M")) {
						ep = campos[1];
						// Na série 4 os episódios são deslocados de 75
						if (Integer.valueOf(campos[0]) == 4)
							ep = String.valueOf(Integer.valueOf(campos[1]) + 75);

						// Deleting first means a repeated line replaces its row rather than adding
						// a duplicate.
						database.execSQL("DELETE FROM episodios WHERE serie=? AND episodio=?",
								new Object[] { campos[0], ep });

						// Six- and seven-field rows leave desc NULL, so queries filtering on
						// desc!='' ignore them.
						if (campos.length == 6) {
							database.execSQL("INSERT INTO episodios (serie,episodio,data,inicio,fim,apresentador) VALUES (?,?,?,?,?,?)",
									new Object[] { campos[0], ep, campos[2],
											campos[3], campos[4], campos[5] });
							count++;
						} else if (campos.length == 7) {
							database.execSQL("INSERT INTO episodios (serie,episodio,data,inicio,fim,apresentador,verbo) VALUES (?,?,?,?,?,?,?)",
									new Object[] { campos[0], ep, campos[2],
											campos[3], campos[4], campos[5],
											campos[6] });
							count++;
						} else if (campos.length == 8) {
							// Backslashes are removed and "&amp;" becomes "&" before the
							// description is stored.
							campos[7] = campos[7].replace("\\", "");
							campos[7] = campos[7].replace("&amp;", "&");
							database.execSQL("INSERT INTO episodios (serie,episodio,data,inicio,fim,apresentador,verbo,desc) VALUES (?,?,?,?,?,?,?,?)",
									new Object[] { campos[0], ep, campos[2],
											campos[3], campos[4], campos[5],
											campos[6], campos[7] });
							count++;
						} else
							Log.e("MEIANOITE", "Linha com erro: " + linha);
					}
				}
			}
		} catch (Exception e) {
			Log.e("MEIANOITE", "Ops... erro " + e);
			return -1;
		}
		return count;
	}

	public static String formatDate(Date date) {
		return date == null ? null : df.format(date);
	}

	/**
	 * The database must be writable before numRegistos and encherBD use it.
	 */
	public Database open() {
		helper = new DatabaseHelper(context);

		database = helper.getWritableDatabase();

		if (numRegistos() == 0) {
			encherBD(context.getString(R.string.dados));
		}

		// Shifts only series 4 rows still at 75 or below. Rows already moved past 75, including
		// those that encherBD offset, are left alone, so repeating this on each open does not
		// shift them again.
		try {
			database.execSQL(
					"UPDATE episodios SET episodio=episodio+75 WHERE serie=4 AND episodio<=75");
		} catch (Exception e) {
		}

		return this;
	}

	public void drop() {
		
	}
	
	/**
	 * Closes the helper, but the database field keeps its reference.
	 */
	public void close() {
		helper.close();
	}

}
