/*
 * Runs the app once against the local HTTP server from stubs. It prints the latest toast and every
 * visible text, then saves a PNG of the whole window for checking by eye. Native graphics mode
 * makes Robolectric draw real pixels rather than an empty bitmap.
 */
package com.mv.meianoite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.Servidor;

/**
 * O arranque da app como num telefone: mvn -q test -Dtest=Arranque. Arranca o stand-in dos
 * servidores, lanca o ZeManel, espera pela sincronizacao, escreve o que se ve e guarda o ecra em
 * target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Servidor servidor = new Servidor(new File("stubs"));
		// Registered before the activity is built, so the sound the app opens on startup already
		// gets a length and emulated states.
		Anfitriao.som();
		ZeManel z = Robolectric.buildActivity(ZeManel.class).setup().get();
		Anfitriao.esperar();
		// Stopped only after esperar, since the startup sync thread must finish its request first.
		servidor.parar();

		System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
		View ecra = z.getWindow().getDecorView();
		escreverTextos(ecra);

		// setup has already laid out the decor view, so its width and height are the window size;
		// a zero size would make createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(ecra.getWidth(), ecra.getHeight(), Bitmap.Config.ARGB_8888);
		ecra.draw(new Canvas(bmp));
		try (FileOutputStream png = new FileOutputStream("target/arranque.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Ecra guardado em target/arranque.png");
	}

	/**
	 * Walks the view tree depth-first and prints the text of each TextView, buttons included. A
	 * view that is not VISIBLE is skipped together with all of its children.
	 */
	private static void escreverTextos(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			System.out.println("Texto: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				escreverTextos(((ViewGroup) v).getChildAt(i));
	}
}
