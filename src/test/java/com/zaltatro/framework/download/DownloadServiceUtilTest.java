/*
 * Starts a local GameServer holding one file and points kg.server at it. It binds
 * DownloadServiceUtil to a DownloadService created by Robolectric, downloads under a key whose URL
 * names another host, and waits for the listener to report an end. The stored DownloadFile must
 * keep the URL, place the file in the default download folder and hold the served bytes.
 */
package com.zaltatro.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceUtilTest {
	private GameServer server;

	@After
	public void tearDown() {
		// Clearing kg.server after each test makes later tests use the URLs' own hosts again.
		server.stop();
		System.clearProperty("kg.server");
	}

	/** download(key, resUrl, classId, l) keeps the key apart from the URL and saves to the default folder. */
	@Test
	public void downloadsUnderTheKeyToTheDefaultFolder() throws Exception {
		byte[] body = "apk bytes".getBytes();
		server = GameServer.start();
		server.putFile("/files/a.apk", body);
		System.setProperty("kg.server", server.url());
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.setupService(DownloadService.class);
		// Robolectric does not bind real services; registering this service's binder for its
		// component name makes bindService hand it to DownloadServiceUtil.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		DownloadServiceUtil.bindToService(app, null);
		// Runs the queued connection callback so the binding is in place before download is
		// called.
		shadowOf(Looper.getMainLooper()).idle();

		final LinkedBlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
		// The URL's host is not the local server, and only the path /files/a.apk matches what it
		// serves, so this download depends on kg.server redirecting the request.
		DownloadServiceUtil.download("a-key", "http://cdn.example/files/a.apk", 1, new IProgressListener() {
			public void onProgressChanged(DownloadFile file, int state) {
				states.add(state);
			}

			public void onError(DownloadFile file, int errorCode) {
				// Errors are stored negated, so any value of 0 or less ends the wait loop.
				states.add(-errorCode);
			}
		});
		Integer state;
		// Each poll waits up to 10 s and a null fails the test. The loop ends on state 5 or on an
		// error, and the assertions below then show whether the file actually arrived.
		do {
			state = states.poll(10, TimeUnit.SECONDS);
			assertNotNull(state);
		} while (state != 5 && state > 0);
		DownloadFile file = DownloadServiceUtil.getDownloadFile("a-key");
		assertEquals("http://cdn.example/files/a.apk", file.getResUrl());
		// The default folder is download under external storage, and the file name is the URL's
		// last path segment.
		assertEquals(Environment.getExternalStorageDirectory() + "/download/a.apk", file.getFilePath());
		assertArrayEquals(body, Files.readAllBytes(new File(file.getFilePath()).toPath()));
	}
}
