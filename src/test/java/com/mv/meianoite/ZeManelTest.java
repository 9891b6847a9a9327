package com.mv.meianoite;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZeManelTest {

	@Before
	public void som() {
		Anfitriao.som();
	}

	@Test
	public void arranqueMostraOsCincoApresentadoresEEncheABD() {
		ZeManel z = Robolectric.buildActivity(ZeManel.class).setup().get();

		int[] ids = { R.id.ImagemLogo, R.id.ImagemDia1, R.id.ImagemDia2, R.id.ImagemDia3, R.id.ImagemDia4, R.id.ImagemDia5 };
		for (int id : ids)
			assertEquals(View.VISIBLE, z.findViewById(id).getVisibility());
		assertEquals(View.GONE, z.findViewById(R.id.ViewTexto).getVisibility());
		assertEquals(7, z.db.numRegistos());
	}
}
