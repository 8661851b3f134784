/*
 * Stand-in for the record web server that hermes talks to (the cgi-bin/hermes scripts). It serves
 * the databases, records, annotators, samples and annotations kept as plain text in a data folder,
 * read at each request; makechart.cgi stands in for the chart-and-mail service: it checks the
 * request and prints one line, and nothing is drawn or mailed.
 *
 * Start: java stubs/RecordServer.java [port] [data folder]   (defaults 8080 and stubs/data)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RecordServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Path.of(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts serving data on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			String reply;
			try {
				reply = answer(exchange, data);
			} catch (NoSuchFileException e) {
				status = 404;
				reply = "not found: " + data.relativize(Path.of(e.getFile())) + "\n";
			} catch (IllegalArgumentException e) {
				status = 404;
				reply = e.getMessage() + "\n";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String answer(HttpExchange exchange, Path data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String db = q.get("db") != null ? q.get("db") : q.getOrDefault("database", "");
		String rec = q.get("rec") != null ? q.get("rec") : q.getOrDefault("record", "");
		Path dir = data.resolve(db);
		switch (path.substring(path.lastIndexOf('/') + 1)) {
		case "list_dbs.cgi":
			return join(Files.readAllLines(data.resolve("DBS")), 0);
		case "list_recs.cgi":
			return join(Files.readAllLines(dir.resolve("RECORDS")), 0);
		case "list_annots.cgi":
			return join(Files.readAllLines(dir.resolve("ANNOTATORS")), 0);
		case "get_recordinfo_wrapper.cgi": {
			List<String> lines = Files.readAllLines(dir.resolve(rec + ".txt"));
			String[] head = lines.get(0).trim().split("\\s+");
			return "fs " + head[0] + "\ngain " + head[1] + "\nsamples " + samples(lines)
					+ "\nsignals " + lines.get(1).trim() + "\n";
		}
		case "get_ecg_waveform_wrapper.cgi":
			return join(Files.readAllLines(dir.resolve(rec + ".txt")), 2);
		case "get_ecg_annotation_wrapper.cgi":
			return join(Files.readAllLines(dir.resolve(rec + "." + q.get("annotator"))), 0);
		case "makechart.cgi": {
			List<String> lines = Files.readAllLines(dir.resolve(rec + ".txt"));
			double seconds = samples(lines) / Double.parseDouble(lines.get(0).trim().split("\\s+")[0]);
			double tstart;
			try {
				tstart = Double.parseDouble(q.getOrDefault("tstart", ""));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("tstart is not a number");
			}
			if (tstart < 0 || tstart > seconds) {
				throw new IllegalArgumentException("tstart " + q.get("tstart") + " s is outside " + db + "/" + rec);
			}
			String line = "chart " + db + "/" + rec + " from " + q.get("tstart") + " s, annotator "
					+ q.get("annotator") + ", width " + q.get("width") + ", for " + q.get("addy");
			System.out.println(line);
			return line + "\n";
		}
		default:
			throw new IllegalArgumentException("unknown request: " + path);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** The count of sample lines, those after the two header lines of a record file. */
	private static long samples(List<String> lines) {
		return lines.stream().skip(2).filter(l -> !l.isBlank()).count();
	}

	private static String join(List<String> lines, int skip) {
		StringBuilder b = new StringBuilder();
		for (String line : lines.subList(skip, lines.size())) {
			if (!line.isBlank()) {
				b.append(line).append('\n');
			}
		}
		return b.toString();
	}
}
