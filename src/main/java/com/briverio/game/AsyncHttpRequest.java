package com.briverio.game;

import com.briverio.game.natives.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to url and hands the body, or null when the request fails, to the game under id.
 */
public class AsyncHttpRequest implements Runnable {

	private String url;
	private int id;

	public AsyncHttpRequest(String url, int id) {
		this.url = url;
		this.id = id;
	}

	public void run() {
		String response = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					body.write(buf, 0, n);
				in.close();
				response = body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utils.SetHttpResponse(id, response);
	}
}
