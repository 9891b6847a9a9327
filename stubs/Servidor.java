/*
 * Stand-in (nao e o servidor real) dos dois servidores que a app usa e que aqui nao existem:
 * o de sincronizacao (GET /meianoite/sync.php?ultimo=N) e o das fotografias
 * (GET /meianoite/fotos/<nome>). Serve os dados desta pasta: episodios.txt e fotos/.
 * Sozinho: java stubs/Servidor.java (na raiz do projecto; escuta em 127.0.0.2:80).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class Servidor {
	private final File pasta;
	private final HttpServer http;

	public Servidor(File pasta) throws IOException {
		this.pasta = pasta;
		http = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		http.createContext("/", this::responder);
		http.start();
	}

	public void parar() {
		http.stop(0);
	}

	private void responder(HttpExchange t) throws IOException {
		String caminho = t.getRequestURI().getPath();
		byte[] corpo = null;
		if (caminho.equals("/meianoite/sync.php"))
			corpo = episodiosDepois(t.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
		else if (caminho.startsWith("/meianoite/fotos/")) {
			File foto = new File(pasta, "fotos/" + caminho.substring(17));
			if (foto.isFile() && foto.getParentFile().getName().equals("fotos"))
				corpo = Files.readAllBytes(foto.toPath());
		}
		if (corpo == null) {
			corpo = "nao existe".getBytes(StandardCharsets.UTF_8);
			t.sendResponseHeaders(404, corpo.length);
		} else {
			String aceita = t.getRequestHeaders().getFirst("Accept-Encoding");
			if (aceita != null && aceita.contains("gzip")) {
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zip)) {
					gz.write(corpo);
				}
				corpo = zip.toByteArray();
				t.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			t.sendResponseHeaders(200, corpo.length);
		}
		try (OutputStream os = t.getResponseBody()) {
			os.write(corpo);
		}
	}

	// As linhas de episodios.txt cujo episodio, numerado como a app o guarda (serie 4 soma 75), e
	// maior do que ultimo.
	private String episodiosDepois(String query) throws IOException {
		int ultimo = 0;
		if (query != null && query.startsWith("ultimo="))
			ultimo = Integer.parseInt(query.substring(7));
		StringBuilder sb = new StringBuilder();
		for (String linha : Files.readAllLines(new File(pasta, "episodios.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] campos = linha.split("\t");
			if (campos.length < 2)
				continue;
			int ep = Integer.parseInt(campos[1]) + (campos[0].equals("4") ? 75 : 0);
			if (ep > ultimo)
				sb.append(linha).append('\n');
		}
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		new Servidor(new File("stubs"));
		System.out.println("Servidor de sincronizacao e de fotografias em http://127.0.0.2:80/meianoite/");
	}
}
