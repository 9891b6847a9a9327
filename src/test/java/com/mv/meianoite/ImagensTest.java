/*
 * Tests the Imagens photo loader through the running app. Before each test, the stubs server
 * starts and the activity is set up and synced. Clicks then open an episode, and the photo is
 * checked on screen and in the cache directory. @After stops the server, so every test starts with
 * it up.
 */
package com.mv.meianoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Servidor;

@RunWith(RobolectricTestRunner.class)
public class ImagensTest {
	Servidor servidor;
	ZeManel z;

	@Before
	public void arrancar() throws Exception {
		Anfitriao.som();
		servidor = new Servidor(new File("stubs"));
		z = Robolectric.buildActivity(ZeManel.class).setup().get();
		Anfitriao.esperar();
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	@Test
	public void fotografiaDoEpisodioApareceEFicaEmCache() throws Exception {
		// o episodio mais recente da apresentadora 1 e o 4x01 (76), que veio do servidor
		z.findViewById(R.id.ImagemDia1).performClick();
		// Waits for the download thread and runs what it posted to the main thread, such as
		// setting the drawable.
		Anfitriao.esperar();

		ImageView iv = (ImageView) z.findViewById(R.id.imagemConteudo);
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertNotNull(iv.getDrawable());
		File ficheiro = new File(z.getCacheDir(), "76.jpg");
		// More than 1 KB shows the photo bytes were written, not an empty file.
		assertTrue(ficheiro.length() > 1024);

		// sem servidor, um Imagens novo serve o ficheiro guardado
		servidor.parar();
		// A fresh Imagens is built after the server stops, so the drawable has to come from 76.jpg
		// in the cache directory.
		assertNotNull(new Imagens(z).fetchDrawable("http://fotos.example/meianoite/fotos/76.jpg", "76.jpg"));
	}

	@Test
	public void pedidosSeguidosGuardamCadaFotografiaNoSeuFicheiro() throws Exception {
		String[] nomes = { "1.jpg", "3.jpg", "76.jpg" };
		// a troca depende de qual thread corre primeiro: umas quantas voltas apanham-na
		for (int volta = 0; volta < 5; volta++) {
			for (String nome : nomes)
				new File(z.getCacheDir(), nome).delete();
			Imagens img = new Imagens(z);
			for (String nome : nomes)
				img.fetchDrawableOnThread(nome, new ImageView(z));
			Anfitriao.esperar();

			// Each cached file must match the length of the photo of the same name in stubs/fotos.
			// A file holding another photo's bytes would fail here.
			for (String nome : nomes)
				assertEquals(nome, new File("stubs/fotos", nome).length(), new File(z.getCacheDir(), nome).length());
		}
	}

	@Test
	public void episodioSemFotografiaEscondeAImagem() throws Exception {
		// Presenter 2's newest episode has no photo, and the image view ends up GONE, not just
		// empty.
		z.findViewById(R.id.ImagemDia2).performClick();
		Anfitriao.esperar();

		assertEquals(View.GONE, z.findViewById(R.id.imagemConteudo).getVisibility());
	}
}
