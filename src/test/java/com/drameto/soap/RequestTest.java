/*
 * Drives every SoapHttpRequest method against the stub site and records, per method, the what
 * codes and result numbers its handler receives. The whole map is then compared as one string. The
 * cases cover a valid and a wrong key, no network, SOAP faults, a silent server, and
 * HttpUtils.httpPost against a local HTTP server. Each handler from to() registers its list in got
 * in the order expect creates it, so the expected strings list methods in that order.
 */
package com.drameto.soap;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drameto.SiteTest;
import com.drameto.https.HttpUtils;
import com.drameto.https.NetCallBack;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.PushService;
import com.drameto.ui.WebApplication;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SoapHttpRequest's methods in their callers' forms, against the stub site; HttpUtils.httpPost. */
public class RequestTest extends SiteTest {

	/**
	 * Insertion-ordered, so got.toString() lists methods in the order their handlers were created.
	 */
	private final Map<String, List<String>> got = new LinkedHashMap<String, List<String>>();

	@Test
	public void eachMethodIsSignedAndGivesItsCallersCode() {
		// Each entry is what:Number; Post=[7:1] means what 7 and a reply starting <Result
		// Number="1".
		String ok = "{GetByTableId=[1:1], GetByNavigateId=[1:1], search=[9:1], GetContentWidthRelevantData=[1:1],"
				+ " product=[1:1], GetByRelevanceData=[1:1], GetAPPConfig=[1:1], GetSiteService=[1:1], Post=[7:1],"
				+ " UpdateNewsClickCount=[12:1], GetNewContents=[8:1]}";
		expect(ok);
		// a wrong sign: the site refuses each call
		WebApplication.KEY = "0000000000000000";
		// Only the number changes: every method still sends its success code, and 1101 is the
		// site's result.
		expect(ok.replace(":1]", ":1101]"));
	}

	@Test
	public void noNetworkAndFailures() throws Exception {
		String site = WebApplication.WSDL;
		// nothing listens on port 1
		WebApplication.WSDL = "http://localhost:1/x.asmx";
		ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo on = net.getActiveNetworkInfo();
		// no network: the requests that check it give 1000, the others cannot connect
		shadowOf(net).setActiveNetworkInfo(null);
		// GetSiteService and GetNewContents send two messages each here, so their lists hold two
		// codes.
		expect("{GetByTableId=[1000], GetByNavigateId=[1000], search=[10], GetContentWidthRelevantData=[1000],"
				+ " product=[1004], GetByRelevanceData=[1004], GetAPPConfig=[1004], GetSiteService=[1003, 1004], Post=[1004],"
				+ " UpdateNewsClickCount=[1000], GetNewContents=[1000, 1000]}");

		// connected, but every call ends in a SOAP fault
		shadowOf(net).setActiveNetworkInfo(on);
		WebApplication.WSDL = site;
		// With the faults, most requests report 1004, while search and UpdateNewsClickCount report
		// 10.
		SiteServer.query("DROP TABLE Sites");
		expect("{GetByTableId=[1004], GetByNavigateId=[1004], search=[10], GetContentWidthRelevantData=[1004],"
				+ " product=[1004], GetByRelevanceData=[1004], GetAPPConfig=[1004], GetSiteService=[1003, 1004], Post=[1004],"
				+ " UpdateNewsClickCount=[10], GetNewContents=[1004]}");

		// the site takes the call but does not answer in time
		try (ServerSocket mute = new ServerSocket(0)) {
			// The server socket takes connections but never reads or replies, so the call runs
			// into its timeout: 1005 first, then 1004.
			WebApplication.WSDL = "http://localhost:" + mute.getLocalPort() + "/x.asmx";
			got.clear();
			new SoapHttpRequest().GetSiteService(Robolectric.buildActivity(Activity.class).setup().get(), to("GetSiteService"),
					WebApplication.siteId, "d");
			await(() -> got.get("GetSiteService").size() == 2);
			assertEquals("{GetSiteService=[1005, 1004]}", got.toString());
		}
	}

	@Test
	public void httpPostCallsBackTheContext() throws Exception {
		HttpServer peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Echoes the request body after "got ", with status 200 only for /form and 500 for any
		// other path.
		peer.createContext("/", ex -> {
			byte[] body = ("got " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/form") ? 200 : 500, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		peer.start();
		try {
			List<String> calls = new ArrayList<String>();
			class Caller extends ContextWrapper implements NetCallBack {
				Caller() {
					super(RuntimeEnvironment.getApplication());
				}

				public void netSuccessCallBack(String result) {
					calls.add(result);
				}

				public void netErrorCallBack(Context ctx, String error) {
					// Records whether the error callback receives the caller itself as its
					// context.
					calls.add("error " + (ctx == this));
				}

				public void netFinishCallBack() {
					calls.add("finish");
				}
			}
			String url = "http://localhost:" + peer.getAddress().getPort();
			RequestParams params = new RequestParams();
			params.put("name", "张三");
			HttpUtils.httpPost(url + "/form", params, new Caller());
			await(() -> calls.contains("finish"));
			// The form body is URL-encoded UTF-8, so 张三 arrives as percent-escaped bytes.
			assertEquals("[got name=%E5%BC%A0%E4%B8%89, finish]", calls.toString());

			calls.clear();
			HttpUtils.httpPost(url + "/broken", params, new Caller());
			await(() -> calls.contains("finish"));
			// A 500 reply goes to the error callback and still ends with finish.
			assertEquals("[error true, finish]", calls.toString());
		} finally {
			peer.stop(0);
		}
	}

	/** Starts every request as its callers form it, then waits until the handlers got codes:numbers as given. */
	private void expect(String codes) {
		got.clear();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Service s = Robolectric.buildService(PushService.class).get();
		SoapHttpRequest r = new SoapHttpRequest();
		// One device id and timestamp are shared by every call; GetNewContents gets a Service
		// context rather than the activity.
		String id = DeviceManager.getMyUUID(a), t = "2014-04-10 08:55:00";
		int site = WebApplication.siteId;
		r.getNavByTableId(a, to("GetByTableId"), id, site, 4, 3, "[Id],[App_Name]", "App_IsShow=1", "[Order] DESC", 0, 0, "",
				false, t);
		r.getCtgoryOrContent(a, to("GetByNavigateId"), id, site, 4, 2, 1, "[Id],[App_Name]",
				"[App_IsShow]=1 and [ParentId]=-1", "[Order] ASC,[Id] DESC", 0, 12, "", false, t);
		r.getCtgoryOrContent(9, a, to("search"), id, site, 4, 3, 2, "[Id],[Name]",
				"[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes  where [ParentIDList] like '%,31,%') or [TypeId] =31)"
						+ "and [Name] like '%加工%'", "[Order] DESC", 0, 0, "App_Introduce", false, t);
		r.getContentWidthRelevantData(a, to("GetContentWidthRelevantData"), id, site, 4, 2, "[Id],[Title]", "[App_IsShow]=1",
				"[DateTime] DESC", 0, 12, "", false, t);
		r.getProductByNavId(3, a, to("product"), id, site, 4, 3, 2, "[Id],[Name]", "[App_IsShow]=1 and [TypeId]=61",
				"[Order] DESC", 0, 12, false, t);
		r.getByRelevanceData(a, to("GetByRelevanceData"), id, site, 4, 2, 201);
		r.getAPPConfig(a, to("GetAPPConfig"), site, "11164,11169");
		r.GetSiteService(a, to("GetSiteService"), site, id);
		r.postFeedback(a, to("Post"), id, site, 4, 2, 91, "<Submit><Content>好</Content><Mobile></Mobile><Email></Email></Submit>");
		r.UpdateNewsClickCount(12, a, to("UpdateNewsClickCount"), id, site, 201);
		r.GetNewContents(SoapConstants.GETNEWCONTENTS, s, to("GetNewContents"), id, site, 4, "2,4", "2014-07-06 00:00:00");
		// On timeout, assertEquals replaces the bare failure with a diff of the expected and
		// received codes.
		try {
			await(() -> got.toString().equals(codes));
		} catch (AssertionError e) {
			assertEquals(codes, got.toString());
		}
	}

	/**
	 * Creates a main-looper handler that appends each message's code to a fresh list stored under
	 * name.
	 */
	private Handler to(String name) {
		List<String> codes = new ArrayList<String>();
		got.put(name, codes);
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				String reply = m.obj == null ? "" : m.obj.toString();
				// A reply such as <Result Number="1101" ...> splits on quotes into pieces whose
				// second is 1101, giving 1:1101; other replies record only the code.
				codes.add(m.what + (reply.startsWith("<Result Number=\"") ? ":" + reply.split("\"")[1] : ""));
			}
		};
	}
}
