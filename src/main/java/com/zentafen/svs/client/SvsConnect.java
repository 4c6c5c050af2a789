/*
 * Sends one SvsRequest to the SVS server over HTTP and returns the reply body as text. send
 * form-encodes the request's parameters and POSTs them to /svs plus the API name plus .php on the
 * configured host and port. It reads the whole response and turns network failures into
 * SvsServiceException values that carry an ErrorCode. An HTTP status of 400 or more raises no
 * exception; the status line is put in front of the body instead. Host, port and both timeouts
 * must be set before send, and the connection send opens stays in conn until destory disconnects
 * it.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.exception.SvsConnectException;
import com.zentafen.svs.client.exception.SvsServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The connection to the SVS server's HTTP interface:
 * POST http://host:port/svs[apiName].php with the parameters form-encoded.
 */
public class SvsConnect {
	private static Log log = LogFactory.getLog(SvsConnect.class);

	private String host;
	private int port;
	private int connectTimeout;
	private int soTimeout;
	/**
	 * Set by each send; only destory disconnects it and puts it back to null.
	 */
	private HttpURLConnection conn = null;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public String send(SvsRequest request) throws SvsServiceException {
		// Joins the pairs in the order added as name=value separated by &, with both sides
		// URL-encoded in UTF-8 and a null value left empty; for example ("a","x y") and ("b",null)
		// give a=x+y&b=.
		StringBuffer body = new StringBuffer();
		try {
			for (String[] p : request.getParameters()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(p[0], "UTF-8")).append("=");
				body.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new SvsServiceException(ErrorCode.ERROR_PARAMETERS_VALID, ErrorCode.toString(ErrorCode.ERROR_PARAMETERS_VALID));
		}
		// The whole body, parameter values included, is logged at debug level.
		log.debug("send: /svs" + request.getApiName() + ".php " + body);
		try {
			// An apiName of X gives the path /svsX.php.
			URL url = new URL("http", host, port, "/svs" + request.getApiName() + ".php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.toString().getBytes("UTF-8"));
			}
			// For a status of 400 or more getInputStream throws, so the error stream is read
			// instead; that stream may be null, which is why the read below is guarded.
			InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (is != null) {
				try (InputStream in = is) {
					byte[] buff = new byte[4096];
					int len;
					while ((len = in.read(buff)) != -1) {
						answer.write(buff, 0, len);
					}
				}
			}
			String text = answer.toString("UTF-8");
			// Example: a 500 reply with body B comes back as "500 " plus the reason phrase, a
			// newline, then B.
			if (conn.getResponseCode() >= 400) {
				text = conn.getResponseCode() + " " + conn.getResponseMessage() + "\n" + text;
			}
			return text;
		} catch (ConnectException e) {
			// The four specific catches must come before IOException, of which they are
			// subclasses; SocketTimeoutException covers both the connect timeout and the read
			// timeout.
			throw new SvsConnectException(ErrorCode.toString(ErrorCode.ERROR_CONNECT_FAIL) + e.getMessage(), e);
		} catch (UnknownHostException e) {
			throw new SvsServiceException(ErrorCode.ERROR_ADDR_UNREACHABLE, ErrorCode.toString(ErrorCode.ERROR_ADDR_UNREACHABLE) + e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new SvsServiceException(ErrorCode.ERROR_ADDR_UNREACHABLE, ErrorCode.toString(ErrorCode.ERROR_ADDR_UNREACHABLE) + e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new SvsServiceException(ErrorCode.ERROR_CONNECT_TIMEOUT, ErrorCode.toString(ErrorCode.ERROR_CONNECT_TIMEOUT) + e.getMessage());
		} catch (IOException e) {
			throw new SvsServiceException(ErrorCode.ERROR_NET_PROTOCOL, ErrorCode.toString(ErrorCode.ERROR_NET_PROTOCOL) + e.getMessage());
		}
	}

	/**
	 * Runs send and, in finally, disconnects and clears conn even when send throws.
	 */
	public String destory(SvsRequest request) throws SvsServiceException {
		try {
			return send(request);
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
	}
}
