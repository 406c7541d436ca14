/*
 * Stand-in for the licence web service that Upgrade_To_Pro asks for the user's trial (the strings
 * webServiceQuery and webServiceSave point here). The real service can't be had; this one always
 * refuses: its <data> record says the full version was not purchased and the trial expired
 * yesterday. Run by tests, or by hand: java -cp target/classes licenceserver.LicenceServer [port]
 */
package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenceServer {

	public static final int PORT = 8089;

	private final HttpServer server;

	public LicenceServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/trial/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String user = query != null && query.startsWith("u=") ? query.substring(2).split("&")[0] : "";
			byte[] body = refusal(user, new Date()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** Not purchased, and a trial that ended the day before today. */
	static String refusal(String user, Date today) {
		Date yesterday = new Date(today.getTime() - 24L * 60 * 60 * 1000);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><data>"
				+ "<userId>" + user.replace("&", "").replace("<", "") + "</userId>"
				+ "<trialExpiration>" + new SimpleDateFormat("yyyy-MM-dd").format(yesterday) + "</trialExpiration>"
				+ "<purchasedFullVersion>0</purchasedFullVersion>"
				+ "<current_date>" + new SimpleDateFormat("MM-dd-yy").format(today) + "</current_date>"
				+ "</data></response>\n";
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
		System.out.println("Licence server stand-in on localhost:" + (args.length > 0 ? args[0] : PORT));
	}
}
