/*
 * Drives the main ZeManel activity with no server running. It covers the five presenter images,
 * the episode panel with its previous and next buttons, the presenter pages, the back key, the
 * options menu, and the sounds and subtitles chosen in preferences. @Before registers the sound
 * setup from Anfitriao before any player exists. Preferences are written before arrancar, so they
 * are in place when the activity is created.
 */
package com.mv.meianoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZeManelTest {
	/**
	 * Kept so a test can later drive the activity through pause, stop and destroy.
	 */
	ActivityController<ZeManel> controlador;
	ZeManel z;

	@Before
	public void som() {
		Anfitriao.som();
	}

	/**
	 * setup runs create, start and resume. esperar then lets the sync thread fail and runs its
	 * queued work.
	 */
	private void arrancar() throws InterruptedException {
		controlador = Robolectric.buildActivity(ZeManel.class).setup();
		z = controlador.get();
		// a sincronizacao do arranque acaba sem servidor
		Anfitriao.esperar();
	}

	/**
	 * Clicks, then waits for threads and the main looper, so sounds, animations and loads have
	 * finished before the assert.
	 */
	private void tocar(int id) throws InterruptedException {
		z.findViewById(id).performClick();
		Anfitriao.esperar();
	}

	private String texto(int id) {
		return ((TextView) z.findViewById(id)).getText().toString();
	}

	private int visivel(int id) {
		return z.findViewById(id).getVisibility();
	}

	/**
	 * The default preferences file, named after the package, which is the file the options screen
	 * writes.
	 */
	private static SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.mv.meianoite_preferences", 0);
	}

	@Test
	public void arranqueMostraOsCincoApresentadoresEEncheABD() throws Exception {
		arrancar();

		for (int id : new int[] { R.id.ImagemLogo, R.id.ImagemDia1, R.id.ImagemDia2, R.id.ImagemDia3, R.id.ImagemDia4, R.id.ImagemDia5 })
			assertEquals(View.VISIBLE, visivel(id));
		assertEquals(View.GONE, visivel(R.id.ViewTexto));
		// 7 rows with no server reachable, so none of them came from a sync.
		assertEquals(7, z.db.numRegistos());
		// The intro is either of two resources, and both are accepted.
		int intro = shadowOf(z.mp).getSourceResId();
		assertTrue(intro == R.raw.intro1 || intro == R.raw.intro2);
	}

	@Test
	public void apresentadorMostraOEpisodioMaisRecenteEAnteriorSeguinte() throws Exception {
		arrancar();
		tocar(R.id.ImagemDia2);

		assertEquals(View.VISIBLE, visivel(R.id.ViewTexto));
		assertEquals(View.GONE, visivel(R.id.ImagemDia1));
		// Presenter 2's newest episode is 3x07, dated 2030 and shown as a emitir, while the 2010
		// ones below read emitido. Next is GONE because nothing is newer.
		assertEquals("Episódio 3x07, a emitir em 2030-10-12\nVerbo da semana: dormir", texto(R.id.textoHeader).trim());
		assertEquals("Especial sobre o sono, ainda por emitir.", texto(R.id.textoConteudo).trim());
		assertEquals("Siga o Alvim:", texto(R.id.textoSeguir));
		// The presenter sound is any one of these four.
		assertTrue(Arrays.asList(R.raw.mariola, R.raw.baixinho, R.raw.naopercebi, R.raw.penico).contains(shadowOf(z.mp).getSourceResId()));
		assertEquals(View.GONE, visivel(R.id.ButtonNext));

		// Prev steps back to 3x06, then to 3x02, where Prev hides because nothing is older. Next
		// then returns to 3x06.
		tocar(R.id.ButtonPrev);
		assertTrue(texto(R.id.textoHeader).startsWith("Episódio 3x06, emitido em 2010-10-11"));
		assertEquals(View.VISIBLE, visivel(R.id.ButtonNext));
		tocar(R.id.ButtonPrev);
		assertTrue(texto(R.id.textoHeader).startsWith("Episódio 3x02, emitido em 2010-10-05"));
		assertEquals(View.GONE, visivel(R.id.ButtonPrev));
		tocar(R.id.ButtonNext);
		assertTrue(texto(R.id.textoHeader).startsWith("Episódio 3x06"));
	}

	@Test
	public void apresentadorSemEpisodioDescritoNaoEscreveNada() throws Exception {
		arrancar();
		// Deletes presenter 5's rows through SQL on the app's database file, so the panel has no
		// episode and its header and follow texts stay empty.
		z.openOrCreateDatabase("meianoite.db", 0, null).execSQL("DELETE FROM episodios WHERE apresentador=5");
		tocar(R.id.ImagemDia5);

		assertEquals("", texto(R.id.textoHeader));
		assertEquals("", texto(R.id.textoSeguir));
	}

	@Test
	public void botoesAbremAsPaginasDoApresentador() throws Exception {
		arrancar();
		tocar(R.id.ImagemDia1);

		String[] paginas = { "http://ww1.rtp.pt/icmblogs/rtp/5meianoite-filomena/", "http://twitter.com/filomenacautela",
				"http://www.facebook.com/filomenacautela" };
		int[] botoes = { R.id.ButtonBlog, R.id.ButtonTwitter, R.id.ButtonFacebook };
		// Each click records one intent, checked in order. botoes and paginas are in the same
		// order, blog, Twitter, Facebook.
		for (int i = 0; i < botoes.length; i++) {
			z.findViewById(botoes[i]).performClick();
			Intent in = shadowOf(z).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, in.getAction());
			assertEquals(paginas[i], in.getDataString());
		}
	}

	@Test
	public void voltarFechaOApresentadorEDepoisSaiDaApp() throws Exception {
		arrancar();
		tocar(R.id.ImagemDia3);

		// With the panel open, the back press is consumed: the activity stays, the panel closes
		// and all five presenters show again.
		assertTrue(z.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		z.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Anfitriao.esperar();
		assertFalse(z.isFinishing());
		assertEquals(View.GONE, visivel(R.id.ViewTexto));
		for (int id : new int[] { R.id.ImagemDia1, R.id.ImagemDia2, R.id.ImagemDia3, R.id.ImagemDia4, R.id.ImagemDia5 })
			assertEquals(View.VISIBLE, visivel(id));

		// With no panel open, back finishes the activity.
		z.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		z.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(z.isFinishing());
	}

	@Test
	public void menuOpcoesAcercaERefrescar() throws Exception {
		arrancar();
		RoboMenu menu = new RoboMenu(z);
		z.onCreateOptionsMenu(menu);

		z.onOptionsItemSelected(menu.findItem(R.id.opcoes));
		assertEquals(Opcoes.class.getName(), shadowOf(z).getNextStartedActivity().getComponent().getClassName());

		z.onOptionsItemSelected(menu.findItem(R.id.acerca));
		// The about dialog shows the Acerca string parsed as HTML, so both sides are compared as
		// plain text.
		String acerca = Html.fromHtml(z.getString(R.string.Acerca)).toString();
		assertEquals(acerca, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// com uma actualizacao a correr, refrescar nao lanca outra
		int avisos = ShadowToast.shownToastCount();
		// Setting the flag by hand makes the activity act as if a sync were running; an unchanged
		// toast count shows no new one started.
		z.actualizando = true;
		z.onOptionsItemSelected(menu.findItem(R.id.refrescar));
		assertEquals(avisos, ShadowToast.shownToastCount());
	}

	@Test
	public void semSomNaoTocaNada() throws Exception {
		preferencias().edit().putBoolean("donaHelena", false).commit();
		arrancar();
		tocar(R.id.ImagemDia4);

		// With sound off, the player ends in IDLE: it was never prepared or started, not even for
		// the intro.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(z.mp).getState());
	}

	@Test
	public void legendasMostramAFrase() throws Exception {
		preferencias().edit().putBoolean("donaLegendas", true).commit();
		arrancar();
		tocar(R.id.ImagemDia4);

		// The toast is the caption of whichever of the four phrases was chosen.
		assertTrue(Arrays.asList("\"Olha-me este mariola\"", "\"Tragam a lista telefónica para este baixinho\"", "\"Não gostei nada\"",
				"\"Chiça penico, chapéu de coco\"").contains(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pausaParaOSomEDestruirLibertaOLeitor() throws Exception {
		// sem esperar: a introducao (meio segundo) ainda esta a tocar
		controlador = Robolectric.buildActivity(ZeManel.class).setup();
		z = controlador.get();
		// No esperar has run, so fake time has not passed the intro's half second and it is still
		// playing.
		assertTrue(z.mp.isPlaying());

		// Pausing the activity leaves the player STOPPED.
		controlador.pause();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(z.mp).getState());
		// Destroying it releases the player, and END is the shadow state after release.
		controlador.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(z.mp).getState());
	}
}
