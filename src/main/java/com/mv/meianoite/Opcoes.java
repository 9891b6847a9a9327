/*
 * Shows the preferences from R.xml.preferencias and keeps "donaLegendas" enabled only while
 * "donaHelena" is checked.
 */
package com.mv.meianoite;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Opcoes extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);

		final CheckBoxPreference prefHelena = (CheckBoxPreference) findPreference("donaHelena");
		final CheckBoxPreference prefLegendas = (CheckBoxPreference) findPreference("donaLegendas");

		prefLegendas.setEnabled(prefHelena.isChecked());

		prefHelena
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The listener runs before the new value is stored, so isChecked() still
						// returns the old value and its negation is the new state. Returning true
						// accepts the change.
						prefLegendas.setEnabled(!prefHelena.isChecked());
						return true;
					}
				});
	}
}
