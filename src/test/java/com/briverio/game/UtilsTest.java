/*
 * Checks Utils against the network. An async request reaches a local server with its path and
 * query, a failed request is handled inside AsyncHttpRequest instead of being thrown, and
 * GetNetworkStatus ranks wifi above a known mobile network.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void asyncRequestReachesTheServerWithPathAndQuery() throws Exception {
		BlockingQueue<URI> got = new ArrayBlockingQueue<URI>(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
			// Recorded on the server thread; the test waits up to 10 s for it.
			got.add(exchange.getRequestURI());
		});
		server.start();
		try {
			Utils.StartAsyncHttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/score?name=a&value=7", 7);
			assertEquals(URI.create("/score?name=a&value=7"), got.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
	
	@Test
	public void failedRequestsStayInTheirThread() throws Exception {
		int closed;
		// The socket closes at once, so its port is very likely without a listener and the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// run is called directly on the test thread, so the test passes only if neither the closed
		// port nor the bad URL throws out of run.
		new AsyncHttpRequest("http://127.0.0.1:" + closed + "/", 1).run();
		new AsyncHttpRequest("not a url", 2).run();
	}
	
	@Test
	public void networkStatusPrefersWifiThenAKnownMobileNetwork() {
		GameDriver.start();
		WifiManager wifi = (WifiManager)GameView.game_context.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager phone = (TelephonyManager)GameView.game_context.getSystemService(Context.TELEPHONY_SERVICE);
		// Under the test runner wifi starts enabled, giving 2; with wifi off and no mobile type
		// set the status is 0, and LTE then gives 1.
		assertEquals(2, Utils.GetNetworkStatus());
		wifi.setWifiEnabled(false);
		assertEquals(0, Utils.GetNetworkStatus());
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(1, Utils.GetNetworkStatus());
	}
}
