/*
 * Checks how Database.encherBD handles tab-separated episode lines: its return value, how many
 * rows reach the table, and that a resent episode replaces the old row. Each test compares against
 * the count taken first, so rows already present on opening don't matter.
 */
package com.mv.meianoite;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void serieQueNaoENumeroDaMenosUmEGuardaAsLinhasAntes() {
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		int antes = db.numRegistos();

		// The second line has X as its series, which is not a number. encherBD returns -1, yet the
		// first line was already stored, so the count still rises by one.
		assertEquals(-1, db.encherBD("3\t8\t2030-10-19\t00:00\t01:00\t3\tsonhar\nX\t9\t2030-10-20\t00:00\t01:00\t3\tler\n"));
		assertEquals(antes + 1, db.numRegistos());
	}

	@Test
	public void linhaComAMarcaMESaltadaSemPararAsOutras() {
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		int antes = db.numRegistos();

		// The line starting with M is skipped without stopping the next line; here the return is 1
		// with one episode stored.
		assertEquals(1, db.encherBD("M\t20\n3\t8\t2030-10-19\t00:00\t01:00\t3\tsonhar\n"));
		assertEquals(antes + 1, db.numRegistos());
	}

	@Test
	public void episodioDaSerie4ReenviadoSubstituiOAntigo() {
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		db.encherBD("4\t3\t2011-01-06\t00:00\t01:00\t2\tir\n");
		db.encherBD("4\t3\t2011-01-06\t00:00\t01:00\t2\tir\tAgora descrito\n");

		// Series 4 episode 3 is read back as 78 (3 plus 75). Only one row exists, holding the
		// description from the second call.
		Cursor c = db.getEpisodio(78);
		assertEquals(1, c.getCount());
		assertEquals("Agora descrito", c.getString(Database.MN_DESC));
		c.close();
	}
}
