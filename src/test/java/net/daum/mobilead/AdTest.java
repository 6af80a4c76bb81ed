/*
 * Robolectric tests of the ad client against an HttpServer bound to loopback. Routes map a path to
 * a canned status, type and body, and requested records every URI that is asked for. The
 * mobilead.host property points the client at the server. AsyncTasks run on real threads, and
 * waitFor idles the main looper so that results posted back get delivered.
 */
package net.daum.mobilead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import net.daum.mobilead.protocol.AdHttpContext;
import net.daum.mobilead.protocol.AdHttpContext.PROCESS_DOWNLOAD_AD;
import net.daum.mobilead.protocol.MobileAd;
import net.daum.mobilead.protocol.MobileAdSDKException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import solrinix.bgm4.R;
import solrinix.bgm4.bgm4_main;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/** path → { status, Content-Type, body } */
	private final Map<String, Object[]> routes = new HashMap<>();
	/**
	 * Server handler threads add to it while the test thread reads, hence synchronized.
	 */
	private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private String base;
	private byte[] png;

	@Before
	public void startServer() throws Exception {
		// The path is relative to the working directory, which is the project root when tests run.
		png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// Port 0 lets the OS choose a free port; backlog 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			requested.add(exchange.getRequestURI().toString());
			// Unrouted paths get a 404 with an empty body.
			Object[] route = routes.getOrDefault(exchange.getRequestURI().getPath(), new Object[] { 404, "text/plain", new byte[0] });
			byte[] body = (byte[]) route[2];
			exchange.getResponseHeaders().set("Content-Type", (String) route[1]);
			// A length of 0 makes HttpServer use chunked encoding, so the empty 404 body still
			// works.
			exchange.sendResponseHeaders((Integer) route[0], body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("mobilead.host", "127.0.0.1:" + server.getAddress().getPort());
		// 광고 작업마다 새 스레드. execute()는 그 스레드가 먼저 돌 틈을 주고 돌아온다:
		// 첫 요청이 요청 간격만큼 기다리지 않아야 한다.
		ShadowPausedAsyncTask.overrideExecutor((Runnable task) -> {
			// The join waits at most 300 ms, then returns even if the task is still running.
			Thread thread = new Thread(task);
			thread.start();
			try {
				thread.join(300);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@After
	public void stopServer() {
		// Clearing it keeps the port of this server out of the next test.
		System.clearProperty("mobilead.host");
		server.stop(0);
	}

	private void route(String path, int status, String type, byte[] body) {
		// Adding the same path again replaces its answer, which the error test relies on each
		// loop.
		routes.put(path, new Object[] { status, type, body });
	}

	private void xml(String path, String ads) {
		route(path, 200, "text/xml", ads.getBytes(StandardCharsets.UTF_8));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 polls of 50 ms, about 10 s, then the final assert fails if the condition is
		// still false.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling runs anything posted to the main thread, such as the updateAd delivery.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void mainScreenShowsTheServedBanner() throws Exception {
		xml("/ad", "<ads><ad type=\"B\" img=\"" + base + "/banner.png\"/></ads>");
		route("/banner.png", 200, "image/png", png);
		// setup() runs create, start and resume, so the banner attaches and its task starts.
		ActivityController<bgm4_main> controller = Robolectric.buildActivity(bgm4_main.class).setup();
		MobileAdView adview = (MobileAdView) controller.get().findViewById(R.id.adview);

		waitFor(adview::hasAd);
		// A bitmap of the expected width shows updateAd decoded the served png.
		assertEquals(48, ((BitmapDrawable) adview.getDrawable()).getBitmap().getWidth());
		// The first hit must be the ad query carrying the host package name; the URI doubles as
		// the failure message.
		assertTrue(requested.get(0), requested.get(0).startsWith("/ad?") && requested.get(0).contains("pkg=solrinix.bgm4"));
		// Destroying detaches the banner so its task is destroyed before the server stops.
		controller.pause().stop().destroy();
	}

	@Test
	public void requestAdsDownloadsTheImagesOfEachType() throws Exception {
		// These bodies are not real images; the client is expected to keep the bytes as they are.
		byte[] bg = "bg".getBytes(StandardCharsets.UTF_8), type = "type".getBytes(StandardCharsets.UTF_8);
		route("/img.png", 200, "image/png", png);
		route("/bg.gif", 200, "image/gif", bg);
		route("/type.jpg", 200, "image/jpeg", type);
		// Type T names all three images, B names two, H one, and lost names an image with no
		// route.
		xml("/t", "<ads><ad type=\"T\" img=\"" + base + "/img.png\" bgimg=\"" + base + "/bg.gif\" typeimg=\"" + base + "/type.jpg\"/></ads>");
		xml("/b", "<ads><ad type=\"B\" img=\"" + base + "/img.png\" bgimg=\"" + base + "/bg.gif\"/></ads>");
		xml("/h", "<ads><ad type=\"H\" img=\"" + base + "/img.png\"/></ads>");
		xml("/lost", "<ads><ad type=\"B\" img=\"" + base + "/lost.png\"/></ads>");

		ArrayList<MobileAd> ads = new ArrayList<>();
		AdHttpContext context = new AdHttpContext(ads);
		context.requestAds(base + "/t");
		// After a full success the context reports FINISH.
		assertEquals(PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH, context.currentProcess());
		assertArrayEquals(png, ads.get(0).img());
		assertArrayEquals(bg, ads.get(0).bgimg());
		assertArrayEquals(type, ads.get(0).ctypeimg());

		// requestAds appends, so the list is emptied between requests.
		ads.clear();
		context.requestAds(base + "/b");
		assertEquals(PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH, context.currentProcess());
		assertArrayEquals(png, ads.get(0).img());
		assertArrayEquals(bg, ads.get(0).bgimg());
		assertNull(ads.get(0).ctypeimg());

		ads.clear();
		// Clearing it makes the next assert count only the requests for /h.
		requested.clear();
		context.requestAds(base + "/h");
		assertEquals(PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH, context.currentProcess());
		// Type H fetches the XML alone, not the image its img attribute names.
		assertEquals(Collections.singletonList("/h"), requested);
		assertNull(ads.get(0).img());

		ads.clear();
		try {
			context.requestAds(base + "/lost");
			fail("an image that is not there");
		} catch (MobileAdSDKException e) {
			// A missing image fails the whole request: the state goes back to NONE and no ad is
			// kept.
			assertEquals(PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE, context.currentProcess());
			assertTrue(ads.isEmpty());
		}
	}

	@Test
	public void serverErrorAndEmptyAnswerReachFailedDownloadAd() throws Exception {
		// Each entry pairs a status with the message end expected in the log; the 200 case comes
		// from AdProtocolHandler's empty list check.
		Object[][] answers = { { 500, "server doesn't response : 500" }, { 200, "There is no advertisement" } };
		for (Object[] answer : answers) {
			route("/ad", (Integer) answer[0], "text/xml", "<ads/>".getBytes(StandardCharsets.UTF_8));
			// Clearing the log keeps the previous iteration's entry from being read.
			ShadowLog.clear();
			ActivityController<bgm4_main> controller = Robolectric.buildActivity(bgm4_main.class).setup();
			waitFor(() -> !ShadowLog.getLogsForTag("MobileAdView").isEmpty());
			String logged = ShadowLog.getLogsForTag("MobileAdView").get(0).msg;
			assertTrue(logged, logged.startsWith("AD_DOWNLOAD_ERROR_HTTPFAILED: ") && logged.endsWith((String) answer[1]));
			// The screen stays usable after a failure.
			assertTrue(controller.get().findViewById(R.id.btn1).isShown());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aFailedRequestClosesItsConnection() throws Exception {
		// A raw socket is used so the test can see the client close the connection itself.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			FutureTask<Integer> answer = new FutureTask<>(() -> {
				try (Socket socket = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					// Reads until the blank line that ends the request headers.
					while (!in.readLine().isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 6\r\n\r\n<ads/>".getBytes(StandardCharsets.ISO_8859_1));
					// If the client never closes, read times out after 3 s and answer.get throws
					// instead of returning -1.
					socket.setSoTimeout(3000);
					return in.read(); // -1 once the app has closed the connection
				}
			});
			new Thread(answer).start();
			try {
				// A 500 answer must make requestAds throw.
				new AdHttpContext(new ArrayList<>()).requestAds("http://127.0.0.1:" + listener.getLocalPort() + "/ad");
				fail("a server error");
			} catch (MobileAdSDKException e) {
				// get blocks until the server thread has seen the close or timed out.
				assertEquals(-1, (int) answer.get());
			}
		}
	}
}
