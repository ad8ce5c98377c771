/*
 * Checks S3Service against a local FileServer that serves a temp directory, with
 * s3CloudFrontDomain pointed at its URL. Results reach the game only as notifyWrapper calls
 * recorded by NativeGame, so each test waits on awaitCall for the expected notice: fileLoaded,
 * fileDoesntExist or fileNotReachable. The configuration tests set an activity on
 * ConfigurationService and wait for remoteConfigUpdateDone before checking whether served values
 * replaced bundled ones.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Files;

import fileserver.FileServer;
import nativegame.NativeGame;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class S3ServiceTest {

	private File served;
	private FileServer server;
	private Injector injector;

	@Before
	public void startServer() throws Exception {
		served = Files.createTempDirectory("served").toFile();
		server = new FileServer(served);
		// The injector is rebuilt after the server starts, so each test gets a new S3Service and a
		// NativeGame log with no calls yet.
		injector = FreshApp.start();
	}

	@After
	public void stopServer() {
		// The server is stopped after every test, so the next test can serve its own directory.
		server.stop();
	}

	private S3Service s3WithDomain(String domain) {
		// The domain must be set before S3Service is fetched from the injector.
		injector.getInstance(ConfigurationService.class).set("s3CloudFrontDomain", domain);
		return injector.getInstance(S3Service.class);
	}

	@Test
	public void remoteFilesAreWrittenOrReportedMissing() throws Exception {
		FileUtils.writeStringToFile(new File(served, "levels/1.json"), "{\"level\":1}");
		S3Service s3 = s3WithDomain(server.getUrl());
		File target = new File(injector.getInstance(ApplicationService.class).getCacheDir(), "got/1.json");

		s3.loadRemoteResource("levels/1.json", target.getPath());
		// levels/2.json is not served, so it should be reported missing and no file written.
		s3.loadRemoteResource("levels/2.json", new File(target.getParentFile(), "2.json").getPath());

		assertTrue(NativeGame.awaitCall("notifyWrapper(fileLoaded, levels/1.json)"));
		assertEquals("{\"level\":1}", FileUtils.readFileToString(target));
		assertTrue(NativeGame.awaitCall("notifyWrapper(fileDoesntExist, levels/2.json)"));
		assertFalse(new File(target.getParentFile(), "2.json").exists());
	}

	@Test
	public void withoutDomainNothingIsReachable() throws Exception {
		// An empty domain is reported as not reachable.
		s3WithDomain("").loadRemoteResource("a.json", "/tmp/none/a.json");
		assertTrue(NativeGame.awaitCall("notifyWrapper(fileNotReachable, a.json)"));
	}

	@Test
	public void theRemoteConfigurationOverridesTheBundledOne() throws Exception {
		FileUtils.writeStringToFile(new File(served, "config.json"), "{\"orientation\":\"portrait\"}");
		ConfigurationService config = injector.getInstance(ConfigurationService.class);
		s3WithDomain(server.getUrl());
		// Creating S3Service alone does not apply the served portrait setting; the bundled
		// landscape value still holds.
		assertTrue(config.isLandscapeOrientation());

		config.setMainActivity(Robolectric.buildActivity(Activity.class).get());

		assertTrue(NativeGame.awaitCall("notifyWrapper(remoteConfigUpdateDone, )"));
		assertEquals("portrait", config.get("orientation"));
		// "store" is absent from the served config yet keeps its bundled "google" value, so remote
		// values are merged in, not swapped in whole.
		assertEquals("google", config.get("store"));
	}

	@Test
	public void withoutRemoteConfigurationTheBundledOneStays() throws Exception {
		ConfigurationService config = injector.getInstance(ConfigurationService.class);
		s3WithDomain(server.getUrl());
		config.setMainActivity(Robolectric.buildActivity(Activity.class).get());
		assertTrue(NativeGame.awaitCall("notifyWrapper(fileDoesntExist, config.json)"));
		// Read from calls() instead of awaited: by the time the missing-file notice arrives, the
		// completion notice is expected to be recorded already.
		assertTrue(NativeGame.calls().contains("notifyWrapper(remoteConfigUpdateDone, )"));
		assertTrue(config.isLandscapeOrientation());
	}
}
