/*
 * Loads a named photo as a Drawable, caching it in memory by URL and on disk in the app's cache
 * directory. fetchDrawable tries the memory map, then a local file larger than 1 KB, and otherwise
 * downloads the file over HTTP, saves it and decodes it. fetchDrawableOnThread runs that lookup on
 * a new thread and passes the result back through a Handler, which shows the image or hides the
 * view when nothing was loaded.
 */
package com.mv.meianoite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Imagens {
	String path = null;
	/**
	 * Shared with the background threads, hence synchronized. Entries are never removed.
	 */
	private final Map<String, Drawable> drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	public Imagens(Context contexto) {
		File dir = new File(contexto.getCacheDir().getPath() + "/");
		dir.mkdirs();
		path = dir.getPath() + "/";
	}

	public Drawable fetchDrawable(String urlString, String nomeFicheiro) {
		Drawable drawable = null;

		if (this.drawableMap.containsKey(urlString)) {
			return drawableMap.get(urlString);
		} else {
			File local = new File(path + nomeFicheiro);
			// A file of exactly 1024 bytes is neither loaded nor deleted; the download below
			// overwrites it.
			if (local.exists() && local.length() > 1024) {
				try {
					FileInputStream fis = new FileInputStream(path + nomeFicheiro);
					drawable = Drawable.createFromStream(fis, "src");
					fis.close();
					// If decoding fails, the method returns null without downloading again.
					if (drawable != null) {
						drawableMap.put(urlString, drawable);
					}
					return drawable;
				} catch (Exception e) {
				}
			}

			// Ficheiros com menos de 1 KB são considerados inválidos
			if (local.exists() && local.length() < 1024)
				local.delete();

			try {
				// Opened with append false, so any earlier content is truncated.
				FileOutputStream fos = new FileOutputStream(path + nomeFicheiro, false);
				InputStream is = fetch(urlString);
				byte[] data = new byte[1024];
				int count;
				int total = 0;

				while ((count = is.read(data, 0, data.length)) > 0) {
					total += count;
					fos.write(data, 0, count);
				}

				is.close();
				fos.flush();
				fos.close();
				// A download under 1024 bytes returns null and leaves the file in place; the next
				// call deletes it as invalid.
				if (total < 1024)
					return null;

				FileInputStream fis = new FileInputStream(path + nomeFicheiro);
				drawable = Drawable.createFromStream(fis, "src");
				fis.close();
				drawableMap.put(urlString, drawable);

			} catch (IOException e) {
				Log.e("MEIANOITE", "Erro no Fetch: " + e);
				drawable = null;
			}
		}

		return drawable;
	}

	public void fetchDrawableOnThread(final String nomeFicheiro, final ImageView imageView) {

		// Each call keeps its own url; the threads of earlier calls may not have read it yet.
		final String url = "http://fotos.example/meianoite/fotos/" + nomeFicheiro;
		
		// A cached image is shown at once, but the thread still runs and sets it again.
		if (drawableMap.containsKey(url)) {
			imageView.setImageDrawable(drawableMap.get(url));
		}

		// The Handler is bound to the calling thread's Looper, so the view is updated on that
		// thread, and callers must have a Looper (normally the UI thread).
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.obj == null)
					imageView.setVisibility(View.GONE);
				else {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable((Drawable) message.obj);
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Drawable drawable = fetchDrawable(url, nomeFicheiro);
				Message message = handler.obtainMessage(1, drawable);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Returns the response body stream, which the caller must close.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}
}
