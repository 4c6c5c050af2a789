/*
 * Part of the SVS server stand-in (see SvsServer): the HTTP interface,
 * POST /svs/<Api>.php with a form-encoded body, answered with Key=Value lines.
 */
package svs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import svs.server.SvsServer.SvsError;

class HttpInterface {

	/** The answer to a complete HTTP request, or null while it is incomplete. */
	static byte[] answer(SvsServer server, byte[] req) {
		String text = new String(req, StandardCharsets.ISO_8859_1);
		int end = text.indexOf("\r\n\r\n");
		if (end < 0) {
			return null;
		}
		int length = 0;
		for (String line : text.substring(0, end).split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		if (req.length < end + 4 + length) {
			return null;
		}
		String path = text.substring(text.indexOf(' ') + 1, text.indexOf(' ', text.indexOf(' ') + 1));
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : new String(req, end + 4, length, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		StringBuilder body = new StringBuilder();
		try {
			String api = path.startsWith("/svs/") && path.endsWith(".php") ? path.substring(5, path.length() - 4) : path;
			body.append("ErrorCode=0\r\n").append(call(server, api, params));
		} catch (SvsError e) {
			body.setLength(0);
			body.append("ErrorCode=").append(e.code).append("\r\nErrorString=").append(e.getMessage()).append("\r\n");
		} catch (Exception e) {
			body.setLength(0);
			body.append("ErrorCode=").append(SvsServer.ERR_BAD_REQUEST).append("\r\nErrorString=").append(e).append("\r\n");
		}
		byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);
		byte[] head = ("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + content.length
				+ "\r\nConnection: Keep-Alive\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[head.length + content.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(content, 0, all, head.length, content.length);
		return all;
	}

	/** The Key=Value lines of a successful answer, after ErrorCode=0. */
	static String call(SvsServer server, String api, Map<String, String> p) throws Exception {
		switch (api) {
		default:
			throw new SvsError(SvsServer.ERR_UNKNOWN_MESSAGE, "unknown API " + api);
		}
	}
}
