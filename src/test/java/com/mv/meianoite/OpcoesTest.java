/*
 * Checks the options screen. By default sound is on and subtitles are off but enabled. Turning
 * sound off disables the subtitles row and writes false to the default shared preferences file.
 */
package com.mv.meianoite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpcoesTest {

	@Test
	public void semSomAsLegendasFicamDesligadas() {
		Opcoes o = Robolectric.buildActivity(Opcoes.class).setup().get();
		CheckBoxPreference helena = (CheckBoxPreference) o.findPreference("donaHelena");
		CheckBoxPreference legendas = (CheckBoxPreference) o.findPreference("donaLegendas");
		assertTrue(helena.isChecked());
		assertFalse(legendas.isChecked());
		assertTrue(legendas.isEnabled());

		// toque na primeira linha, a do som
		o.getPreferenceScreen().onItemClick(null, null, 0, 0);
		assertFalse(helena.isChecked());
		assertFalse(legendas.isEnabled());
		assertFalse(o.getSharedPreferences("com.mv.meianoite_preferences", 0).getBoolean("donaHelena", true));

		// A second tap turns sound back on, and the subtitles row is enabled again.
		o.getPreferenceScreen().onItemClick(null, null, 0, 0);
		assertTrue(legendas.isEnabled());
	}
}
