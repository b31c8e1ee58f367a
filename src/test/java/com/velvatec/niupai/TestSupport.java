package com.velvatec.niupai;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.standin.StandInServer;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the jobs' tests share: the stand-in, waiting for its answers, and a user of each test's own. */
public final class TestSupport {
	/**
	 * The serial keeps phone numbers distinct within one run even when the time digits repeat.
	 */
	private static final AtomicInteger SERIAL = new AtomicInteger();

	private TestSupport() {
	}

	/** Starts the backend stand-in once and forgets the app's database and picked pictures of an earlier test. */
	public static void setUp() throws Exception {
		StandInServer.ensureStarted();
		// This also prestarts the request threads that settle() watches.
		http();
		// The static mDbUtils is nulled so the next database access does not reuse the handle left
		// by the previous test.
		Field f = AllDBUtiltools.class.getDeclaredField("mDbUtils");
		f.setAccessible(true);
		f.set(null, null);
		// Bimp keeps picked pictures in statics that outlive any activity, so they are emptied
		// between tests.
		com.velvatec.niupai.morepic.Bimp.bmp.clear();
		com.velvatec.niupai.morepic.Bimp.drr.clear();
		com.velvatec.niupai.morepic.Bimp.picIds.clear();
		com.velvatec.niupai.morepic.Bimp.max = 0;
	}

	/** Runs the main looper until the condition holds, sleeping briefly while the stand-in answers. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s. An exception from the condition, such as a view not there yet,
		// counts as "not yet".
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(30);
		}
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		// "139" plus the last four digits of the microsecond clock plus a four-digit serial, for
		// example 13912340007. %04d is only a minimum width, so a serial above 9999 makes the
		// number longer.
		return String.format("139%04d%04d", (System.nanoTime() / 1000) % 10000, SERIAL.incrementAndGet());
	}

	/** The last SMS code the stand-in "sent" to the phone, read from its log as a gateway would deliver it. */
	public static String smsText(String phone) throws Exception {
		// The log sits beside the keystore named by the standin.keystore property. The last match
		// wins, so a resent code replaces the first. Returns null if the phone never got one.
		File log = new File(new File(System.getProperty("standin.keystore")).getParentFile(), "server.log");
		Matcher m = Pattern.compile("SMS to " + phone + ": (.*)").matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
		String text = null;
		while (m.find()) {
			text = m.group(1);
		}
		return text;
	}

	/** Element 0 of the stand-in's answer to a form POST. */
	public static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Every answer is a JSON array; only its first element is used.
		return new JSONArray(read(c)).getJSONObject(0);
	}

	/** The page the stand-in serves at the URL. */
	public static String page(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
		}
		return b.toString("UTF-8");
	}

	/** Element 0 of the stand-in's answer to a multipart POST carrying a small picture as imgFile. */
	public static JSONObject upload(String url, String... fields) throws Exception {
		String boundary = "TestBoundary" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The fields are name/value pairs, so an odd count fails on the last name.
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"imgFile\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		// The picture is a 4×4 JPEG. A width of 4 is how tests recognise an uploaded picture once
		// it comes back.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, body);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		try (OutputStream os = c.getOutputStream()) {
			body.writeTo(os);
		}
		return new JSONArray(read(c)).getJSONObject(0);
	}

	/** The seller moves to Beijing (朝阳区) and puts a good on sale there, with a picture and delivery; its id. */
	public static String publishGoods(UserMessage seller, String title, String price) throws Exception {
		String api = "http://app.shop.example/np/restf/";
		// This region and these coordinates move the seller to Beijing before the good is added.
		post(api + "np-user-update", "yhId=" + seller.getYhId() + "&regionId=1435580110105&la=39.92&lo=116.46");
		String id = post(api + "np-person-goods-new-getId", "").getString("goodsId");
		// The title and price go into the form unencoded, so they must not contain & or =.
		post(api + "np-person-goods-new-add", "id=" + id + "&yhId=" + seller.getYhId() + "&title=" + title + "&jg=" + price + "&dw=斤&cl=100");
		upload(api + "np-goodsAtt-upload", "goodsId", id, "yhId", seller.getYhId(), "xh", "1", "isGt", "1", "isSj", "1");
		post(api + "np-goodsDelivery-add", "goodsId=" + id + "&isSelf=1&addressSelf=朝阳区&isSend=0&isTcDelivery=0&isqgDelivery=0");
		// The state is set to 2 last, after the picture and delivery exist.
		post(api + "np-person-goods-state", "id=" + id + "&state=2");
		return id;
	}

	/** Registers a new user with the stand-in and logs it in on the phone, as the login screen stores it. */
	public static UserMessage newUser() throws Exception {
		String phone = newPhone();
		post("http://app.shop.example/np/restf/np-user-sns", "phone=" + phone);
		String sms = smsText(phone);
		post("http://app.shop.example/np/restf/np-user-regist", "yhDm=" + phone + "&mm=secret1&code=" + sms.substring(10, 14));
		JSONObject user = post("http://app.shop.example/np/restf/np-user-login", "yhDm=" + phone + "&mm=secret1").getJSONObject("user");
		UserMessage um = new UserMessage();
		um.setYhId(user.getString("yhId"));
		um.setYhDm(phone);
		um.setPhone(phone);
		um.setMm("secret1");
		um.setYhLx(user.getInt("yhLx"));
		um.setLa(user.getDouble("la"));
		um.setLo(user.getDouble("lo"));
		um.setCityId(user.getString("regionId"));
		um.setCityName(user.getString("regionName"));
		// The app's own helper runs first. Then the user row is written, so screens reading the
		// database see this user as logged in.
		AllDBUtiltools.getMessageFromDBUtils(RuntimeEnvironment.getApplication());
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(um, null, new String[0]);
		return um;
	}

	/** The texts of all TextViews under a view, in order; a list's rows as its adapter makes them. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Hidden subtrees are skipped, so hidden text never matches.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		// Rows are built from the adapter with no convertView, including rows off screen. The
		// AdapterView's own children are not walked, so shown rows are not counted twice.
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				collect(a.getView(i, null, (android.view.ViewGroup) v), b);
			}
		} else if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}

	/** Starts MainActivity, opens the tab with the given button and taps the view on it; what the tap started. */
	public static Intent tapOnTab(int tabId, final int viewId) throws Exception {
		final com.velvatec.niupai.activity.MainActivity main = org.robolectric.Robolectric
				.buildActivity(com.velvatec.niupai.activity.MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		// Tab content may attach after the click, so the view is waited for before it is tapped.
		waitFor("the tab's view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(viewId) != null;
			}
		});
		main.findViewById(viewId).performClick();
		return started(main);
	}

	/** In the open picture-source dialog, picks the camera, which saves a small photo where the screen asked. */
	public static void takePhoto(Activity a) throws Exception {
		android.app.Dialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(com.velvatec.niupai.R.id.dialog_photo_from_take).performClick();
		Intent camera = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The camera's work is done by writing an 8×6 JPEG to the EXTRA_OUTPUT path the screen
		// asked for.
		try (OutputStream os = new java.io.FileOutputStream(out.getPath())) {
			android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
		}
		Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * Waits until no request of the app is in flight and its answer has been handled, so none lands in the next test.
	 * Checked twice, a moment apart: a request a thread has just taken from the queue is neither queued nor active yet.
	 */
	public static void settle() throws Exception {
		final java.util.concurrent.ThreadPoolExecutor http = http();
		for (int check = 0; check < 2; check++) {
			// Each of the two checks waits 50 ms first, so a request just taken from the queue
			// shows up as active.
			Thread.sleep(50);
			waitFor("the requests in flight", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return http.getActiveCount() == 0 && http.getQueue().isEmpty() && Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle();
				}
			});
		}
	}

	/** The app's request threads, all started: a request handed to a thread still starting is neither queued nor active. */
	private static java.util.concurrent.ThreadPoolExecutor http() throws Exception {
		Field f = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
		// Without prestarting, a request handed to a thread that is still starting would look idle
		// to settle().
		http.prestartAllCoreThreads();
		return http;
	}

	/** The activity the given one started last. */
	public static Intent started(Activity a) {
		// Each call consumes one started intent. A second call returns the next one, or null.
		return Shadows.shadowOf(a).getNextStartedActivity();
	}
}
