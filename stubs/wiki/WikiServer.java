/*
 * Stand-in for the OSRS wiki, which this machine cannot reach: serves the MediaWiki parse API and /images/
 * from the sample pages beside this file. Run from the repository root: java stubs/wiki/WikiServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers /api.php with parse JSON built from a local HTML file named after the page title, and
 * /images/ with PNG files from the same folder.
 */
public class WikiServer
{
	private static final Path DIR = Path.of("stubs", "wiki");

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/api.php", WikiServer::parse);
		server.createContext("/images/", exchange ->
		{
			Path file = DIR.resolve(exchange.getRequestURI().getPath().substring("/images/".length()));
			send(exchange, "image/png", Files.isRegularFile(file) && file.toString().endsWith(".png") ? Files.readAllBytes(file) : null);
		});
		server.start();
		System.out.println("Wiki stand-in serving on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** action=parse for the page= title: the page's file, or the wiki's error answer when there is none. */
	private static void parse(HttpExchange exchange) throws IOException
	{
		String title = "";
		// Only page= is read, unlike MediaWiki, which also honours action, format and prop.
		for (String param : exchange.getRequestURI().getRawQuery().split("&"))
		{
			title = param.startsWith("page=") ? URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8).replace('_', ' ').trim() : title;
		}
		title = title.isEmpty() ? title : Character.toUpperCase(title.charAt(0)) + title.substring(1);
		Path file = DIR.resolve(title.replace(' ', '_') + ".html");
		String json = title.isEmpty() || title.contains("/") || !Files.isRegularFile(file)
			? "{\"error\":{\"code\":\"missingtitle\",\"info\":\"The page you specified doesn't exist.\"}}"
			: "{\"parse\":{\"title\":" + quote(title) + ",\"text\":" + quote(Files.readString(file)) + "}}";
		send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static String quote(String s)
	{
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body == null ? new byte[0] : body);
		}
	}
}
