/*
 * Issues HTTP GET requests over Apache HttpClient and returns the body bytes together with the
 * status code. createClient builds a client limited to one connection, and the no-argument
 * constructor keeps one for port 80, which fetch, fetchBytes and executeWithTimeout use unless a
 * client is passed in. fetch hands back a non-2xx code with an empty body, while fetchBytes turns
 * such a code into an IOException. Any exception raised while fetching is printed and then
 * rethrown unchanged, checked or not.
 */
package com.obnebex.gopro.camera;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.obnebex.gopro.api.CameraAction;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CameraCommandBase {

	private final DefaultHttpClient httpClient;

	public CameraCommandBase() {
		httpClient = createClient(80);
	}
	
	/**
	 * Builds an HTTP/1.1 client that knows only plain http on the given port, with 10000 ms
	 * connect and read timeouts.
	 */
	public static DefaultHttpClient createClient(final int port) {
		final HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
		// One connection in total, so requests that share this client are served one at a time.
		ConnManagerParams.setMaxTotalConnections(httpParams, 1);
		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, registry);
		DefaultHttpClient client = new DefaultHttpClient(manager, httpParams);
		return client;
	}
	
	public Pair<byte[], Number> fetch(String urlString, DefaultHttpClient client) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			System.setProperty("http.keepAlive", "true");

			HttpGet get = new HttpGet(urlString);
			HttpResponse response = client.execute(get);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404 gives 4
			// and returns an empty body with code 404.
			if (statusCode / 100 != 2) {
				get.abort();
				return new Pair<byte[], Number>(new byte[0], statusCode);
			}

			// The content length only sets the read buffer size; an unknown length (-1) or zero
			// falls back to 128 bytes. The loop still reads the whole stream, so a wrong size
			// changes only the chunking.
			int size = (int) response.getEntity().getContentLength();
			if (size <= 0) size = 128;

			InputStream inputStream = response.getEntity().getContent();
			byte[] buffer = new byte[size];

			int read;
			while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, read);
			}
			baos.flush();
			return new Pair<byte[], Number>(baos.toByteArray(), statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			// sneakyThrow throws by itself, so this throw never completes; it lets the method end
			// without a return while the original exception passes out unwrapped.
			throw sneakyThrow(e);
		}
	}

	/**
	 * timeout, in ms, applies only while the action runs. Afterwards both timeouts are 2000 ms,
	 * not the 10000 ms set at creation. If the action throws, the temporary value stays.
	 */
	public boolean executeWithTimeout(CameraAction action, int timeout) {

		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		httpClient.setParams(params);

		boolean success = action.execute();

		HttpConnectionParams.setConnectionTimeout(params, 2000);
		HttpConnectionParams.setSoTimeout(params, 2000);
		httpClient.setParams(params);
		
		return success;
	}
	
	public Pair<byte[], Number> fetch(String urlString) {
		return fetch(urlString, httpClient);
	}
	
	public byte[] fetchBytes(String url) throws IOException {
		return fetchBytes(url, httpClient);
	}

	/**
	 * Like fetch, but returns only the body on success; a code such as 500 becomes an IOException
	 * naming the URL and the code.
	 */
	public byte[] fetchBytes(String url, DefaultHttpClient client) throws IOException {
		final Pair<byte[], Number> result = fetch(url, client);
		final int httpCode = result.second.intValue();
		if (httpCode / 100 != 2) {
			throw new IOException("sendGET " + url + " HTTP error " + httpCode);
		}

		return result.first;
	}

	// Rethrows any exception, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
