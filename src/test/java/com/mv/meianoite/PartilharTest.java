/*
 * Follows the share flow from the main screen. Clicking the logo records an intent for Partilhar,
 * and that same intent builds the Partilhar activity. Its list must show Blog, Facebook and
 * Twitter rows, each with text and an icon, and tapping a row asks to open that page.
 */
package com.mv.meianoite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartilharTest {

	@Test
	public void logoAbrePartilharEUmToqueAbreAPagina() throws Exception {
		Anfitriao.som();
		ZeManel z = Robolectric.buildActivity(ZeManel.class).setup().get();
		z.findViewById(R.id.ImagemLogo).performClick();
		// Robolectric records started activities instead of launching them. This returns the
		// recorded intent, which is then used below to build Partilhar by hand.
		Intent pedido = shadowOf(z).getNextStartedActivity();
		assertEquals(Partilhar.class.getName(), pedido.getComponent().getClassName());
		Anfitriao.esperar();

		Partilhar p = Robolectric.buildActivity(Partilhar.class, pedido).setup().get();
		ListView lista = p.getListView();
		ListAdapter la = lista.getAdapter();
		String[] nomes = { "Blog", "Facebook", "Twitter" };
		assertEquals(nomes.length, la.getCount());
		for (int i = 0; i < nomes.length; i++) {
			// A null convertView makes the adapter inflate a new row, so each position is checked
			// on its own view.
			View linha = la.getView(i, null, lista);
			assertEquals(nomes[i], ((TextView) linha.findViewById(R.id.linhaTexto)).getText().toString());
			assertNotNull(linha.findViewById(R.id.linhaImagem).getBackground());
		}

		// Position 1 is the Facebook row, matching the URL expected below; the view argument may
		// be null.
		lista.performItemClick(null, 1, 1);
		Intent in = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("http://www.facebook.com/5meianoite/", in.getDataString());
	}
}
