package com.mv.meianoite;

import static org.junit.Assert.assertEquals;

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

		assertEquals(-1, db.encherBD("3\t8\t2030-10-19\t00:00\t01:00\t3\tsonhar\nX\t9\t2030-10-20\t00:00\t01:00\t3\tler\n"));
		assertEquals(antes + 1, db.numRegistos());
	}
}
