package com.briverio.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET on its own thread, started by Utils.StartAsyncHttpRequest. The outcome goes to the
 * console with the request's id.
 */
public class AsyncHttpRequest implements Runnable {
	private String url;
	private int id;
	
	public AsyncHttpRequest(String url, int id) {
		this.url = url;
		this.id = id;
	}
	
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line).append('\n');
			}
			reader.close();
			conn.disconnect();
			System.out.println("got response for " + url + " id=" + id + ": " + response);
		} catch (Exception e) {
			System.out.println("request failed for " + url + " id=" + id + ": " + e);
		}
	}
}
