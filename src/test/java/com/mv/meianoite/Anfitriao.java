/*
 * Test helpers for Robolectric. som() makes every media file the app opens report a half-second
 * length, and it switches the shadow of the player just created to emulate invalid-state calls.
 * esperar() lets the app's background threads and the main looper finish, so a test can assert on
 * the result.
 */
package com.mv.meianoite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A parte do anfitriao (o telefone) que o Robolectric nao faz sozinho.
 */
public class Anfitriao {

	/**
	 * Written by the create listener and read by the media info provider, so it names the shadow
	 * of the most recently created player; it is static and shared by every test in the JVM.
	 */
	private static ShadowMediaPlayer criado;

	/**
	 * O Robolectric so abre os sons que conhece: todos duram meio segundo. E, como num telefone,
	 * depois de aberto o som uma chamada fora de estado (o prepareAsync depois do start) lanca a
	 * excepcao sem mudar o estado.
	 */
	public static void som() {
		// Must be called before the app builds its players, because the listener only sees players
		// created after it is registered.
		ShadowMediaPlayer.setCreateListener((mp, sombra) -> criado = sombra);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			criado.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	/**
	 * Espera que as threads da app (downloads) acabem e corre o que deixaram na fila da thread
	 * principal, e as animacoes.
	 */
	public static void esperar() throws InterruptedException {
		// Joins every thread whose name starts with Thread-, the default name Java gives unnamed
		// threads, for up to 20 seconds each. The current thread is skipped, because joining it
		// would block forever.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-") && t != Thread.currentThread())
				t.join(20000);
		// Then runs the paused main looper through two seconds of fake time, so posted work and
		// the half-second sounds complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
