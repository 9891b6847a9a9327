/*
 * Lists three sharing destinations, each drawn from R.layout.linha with a label and icon. Tapping
 * a row opens its web address with an ACTION_VIEW intent.
 */
package com.mv.meianoite;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Partilhar extends ListActivity {
	ListAdapter la;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] items = { "Blog", "Facebook", "Twitter" };
		setListAdapter(new IconicAdapter(this, items));
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		String url = "";
		// Position 2, and any other position, falls to the default address.
		switch (pos) {
		case 0:
			url = "http://www.rtp.pt/blogs/programas/5meianoite/";
			break;
		case 1:
			url = "http://www.facebook.com/5meianoite/";
			break;
		default:
			url = "http://twitter.com/5mnoite";
		}
		if (url.length() > 0) {
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(in);
		}
	}

	/**
	 * Keeps its own items array so getView can set each row's label by position.
	 */
	class IconicAdapter extends ArrayAdapter<String> {
		Activity context;
		String[] items = null;

		IconicAdapter(Activity context, String[] items) {
			super(context, R.layout.linha, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View linha = convertView;

			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if (linha == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				linha = inflater.inflate(R.layout.linha, null);
			}

			TextView label = (TextView) linha.findViewById(R.id.linhaTexto);
			label.setText(items[position]);

			int idImagem = 0;

			// The Facebook icon is the default, which covers position 1.
			switch (position) {
			case 0:
				idImagem = getResources().getIdentifier(
						"com.mv.meianoite:drawable/iconblog", null, null);
				break;
			case 2:
				idImagem = getResources().getIdentifier(
						"com.mv.meianoite:drawable/icontwitter", null,
						null);
				break;
			default:
				idImagem = getResources()
						.getIdentifier(
								"com.mv.meianoite:drawable/iconfacebook",
								null, null);
			}
			// getIdentifier returns 0 when the resource is missing, and the row then keeps its
			// current background.
			if (idImagem > 0)
				linha.findViewById(R.id.linhaImagem).setBackgroundResource(idImagem);
			return (linha);
		}
	}
}
