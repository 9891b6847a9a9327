/*
 * Tests the sync the app runs on startup and on refresh, against the stubs server. It checks the
 * rows stored, the toast shown and the last-update time kept in PREFS. Only the tests that need a
 * server create one, so a test without it sees the connection fail. @After stops the server only
 * when one was started.
 */
package com.mv.meianoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.Servidor;

@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest {
	Servidor servidor;

	@Before
	public void som() {
		Anfitriao.som();
	}

	@After
	public void pararServidor() {
		if (servidor != null)
			servidor.parar();
	}

	/**
	 * Counts the rows for one episode number and closes the cursor before returning.
	 */
	private static int linhas(Database db, int episodio) {
		Cursor c = db.getEpisodio(episodio);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void arranqueGuardaOsEpisodiosNovosDoServidor() throws Exception {
		servidor = new Servidor(new File("stubs"));
		ZeManel z = Robolectric.buildActivity(ZeManel.class).setup().get();
		Anfitriao.esperar();

		assertEquals("Base de dados atualizada...", ShadowToast.getTextOfLatestToast());
		// 9 rows after a successful sync, against the 7 that ZeManelTest finds after a startup
		// with no server.
		assertEquals(9, z.db.numRegistos());
		Cursor c = z.db.getEpisodio(76);
		// 76 is series 4 episode 1, read back with its accented description intact.
		assertEquals("Regresso na quarta série, com o estúdio pintado de novo.", c.getString(Database.MN_DESC));
		c.close();
		// The update time must be set after a success; the next test shows it stays 0 when the
		// server is down.
		assertTrue(z.PREFS.getLong("Última Actualização", 0) > 0);
	}

	@Test
	public void semServidorAvisaENaoGuardaAHora() throws Exception {
		ZeManel z = Robolectric.buildActivity(ZeManel.class).setup().get();
		Anfitriao.esperar();

		assertEquals("Ops... não consegui ligar-me ao servidor.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, z.PREFS.getLong("Última Actualização", 0));
	}

	@Test
	public void refrescarPedeSoOQueVemDepoisDoUltimoDescrito() throws Exception {
		ZeManel z = Robolectric.buildActivity(ZeManel.class).setup().get();
		Anfitriao.esperar();

		// The server starts only after the startup sync has already failed, so only the refresh
		// reaches it.
		servidor = new Servidor(new File("stubs"));
		// Stores series 3 episode 9 with a description, so the refresh asks only for what comes
		// after it. Episode 8 is then absent and 76 is present once.
		z.db.encherBD("3\t9\t2030-10-20\t00:00\t01:00\t4\tler\tJa descrito\n");
		z.onOptionsItemSelected(new RoboMenuItem(R.id.refrescar));
		Anfitriao.esperar();

		assertEquals("Base de dados atualizada...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, linhas(z.db, 8));
		assertEquals(1, linhas(z.db, 76));
	}
}
