/*
 * Runs Protocol's requests against the local backend. It covers a channel list, a user object, and
 * a comment that is written and then read back, plus paging of the news list and how each request
 * method answers when nothing listens. setUp starts the backend and sets user id 1 before each
 * test.
 */
package tiansou.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;

import norvilia.android.tsou.bean.AdvDataShare;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tsou.service.ServersPort;
import welralio.android.tsou.activity.AppHost;

/** Protocol and ServersPort against the running backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private final Protocol protocol = Protocol.getInstance(RuntimeEnvironment.getApplication());
	private final ServersPort servers = ServersPort.getInstance();

	@Before
	public void setUp() {
		AppHost.prepare();
		AdvDataShare.userId = "1";
	}

	@Test
	public void aListAnObjectAndAWriteGoThereAndBack() throws Exception {
		assertTrue(protocol.getJsonData(servers.ZChannel_List()).contains("\"type\":\"news\""));
		assertEquals("测试用户", JsonParser.parseString(protocol.getJsonData(servers.User_Json()))
				.getAsJsonObject().get("realname").getAsString());
		// nanoTime makes the text unique, so finding it in the list can only mean this run's write
		// arrived.
		String comment = "协议测试 " + System.nanoTime();
		// The comment is URL-encoded because it goes into the request path; a reply of 1 marks the
		// write as accepted.
		assertEquals("1", protocol.getJsonData(servers.NewsDis_Add("101", URLEncoder.encode(comment, "UTF-8"))));
		assertTrue(protocol.getJsonData(servers.NewsDis_List("101", 1)).contains(comment));
	}

	@Test
	public void listsComeInPagesOfTwelveFromOneAndAsEmptyPastTheEnd() throws Exception {
		// channel 1 holds the 15 items 101 to 115
		String path = servers.News_List("1");
		// The page number is appended to the path. With 15 items, page 1 holds 101 to 112 and page
		// 2 starts at 113 with the last 3.
		JsonArray first = JsonParser.parseString(protocol.getJsonData(path + 1)).getAsJsonArray();
		JsonArray second = JsonParser.parseString(protocol.getJsonData(path + 2)).getAsJsonArray();
		assertEquals(12, first.size());
		assertEquals(3, second.size());
		assertEquals("101", first.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("113", second.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("[]", protocol.getJsonData(path + 3));
	}

	@Test
	public void aServerThatIsDownReadsAsEmptyOrTheDeclaredException() throws Exception {
		String proxyPort = System.getProperty("http.proxyPort");
		// Binding port 0 on loopback picks a free port, and closing it at once leaves a port with
		// nothing listening. http.proxyPort then points the requests at that port.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		try {
			// Each method fails its own way on an unreachable server: getHttpGet gives an empty
			// string, downLoadBitmap gives null, and getJsonData throws HttpHostConnectException.
			assertEquals("", protocol.getHttpGet(Protocol.BASE_URL + servers.Adv_List()));
			assertNull(protocol.downLoadBitmap("ch1.png"));
			try {
				protocol.getJsonData(servers.Adv_List());
				fail();
			} catch (HttpHostConnectException expected) {
			}
		} finally {
			// Restored in finally so the check below and later tests reach the backend again.
			System.setProperty("http.proxyPort", proxyPort);
		}
		// up again: a reply that is not 200 reads as "" too
		assertEquals("", protocol.getJsonData("Needs_Page?id=0"));
	}
}
