/*
 * Checks RepositoryService: how names resolve through assets, bundle and language folders; the
 * plain file helpers; the reset on an app version change; etag bookkeeping with zip extraction;
 * and lazy-loading promotion of a downloaded repository. setup stores preferred_language "en"
 * before the service is fetched. Repository state carries between init calls through the user-data
 * keys last.good.repository, prev.good.repository and last.downloaded.repository.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoryServiceTest {

	private Injector injector;
	private UserDataService userData;
	private RepositoryService repository;

	@Before
	public void startApp() throws Exception {
		injector = FreshApp.start();
		userData = injector.getInstance(UserDataService.class);
		userData.put("preferred_language", "en");
		repository = injector.getInstance(RepositoryService.class);
	}

	@Test
	public void filesResolveFromTheAssetsIntoTheBundleLanguageFirst() throws Exception {
		// The asset is copied into bundleHome, and the absolute path of that copy comes back; its
		// text matches getFileContent.
		String resolved = repository.resolveFilename("config.json");
		assertEquals(new File(repository.bundleHome, "config.json").getAbsolutePath(), resolved);
		assertEquals(repository.getFileContent("config.json"), FileUtils.readFileToString(new File(resolved)));
		assertTrue(repository.checkFileExistenceInAssets("config.json"));
		assertFalse(repository.checkFileExistenceInAssets("nothing.png"));

		// "fr_FR" is expected to use the "fr" folder, so only the part before the underscore
		// selects the language directory.
		userData.put("preferred_language", "fr_FR");
		File french = new File(repository.bundleHome, "language/fr/title.png");
		FileUtils.writeStringToFile(french, "fr");
		assertEquals(french.getAbsolutePath(), repository.resolveFilename("title.png"));
		// A name with no French copy still resolves to the bundle file.
		// lookForLangSpecificFileName gives "" when no language copy exists.
		assertEquals(resolved, repository.resolveFilename("config.json"));
		assertEquals("", repository.lookForLangSpecificFileName("config.json"));

		// Once remoteLanguages lists fr, the cache dir's fr/title.png is returned, although
		// bundleHome's language/fr/title.png still exists.
		injector.getInstance(ConfigurationService.class).set("remoteLanguages", "fr,de");
		File remote = new File(repository.getCacheDirPath(), "fr/title.png");
		FileUtils.writeStringToFile(remote, "fr");
		assertEquals(remote.getPath(), repository.lookForLangSpecificFileName("title.png"));
	}

	@Test
	public void fileHelpersListCopyRenameAndDelete() throws Exception {
		File dir = new File(repository.getResourcePath(), "helpers");
		// The directory path is passed with a trailing slash.
		repository.createDir(dir.getPath() + "/");
		for (String name : new String[] {"a.png", "b.jpg", "c.txt"}) {
			FileUtils.writeStringToFile(new File(dir, name), name);
		}
		// The filter is a semicolon-separated list of suffixes and the result is comma-joined.
		// Sets are compared because listing order is not fixed, and c.txt is left out.
		assertEquals(new HashSet<String>(Arrays.asList("a.png", "b.jpg")),
				new HashSet<String>(Arrays.asList(repository.getDirContents(dir.getPath(), ".png;.jpg").split(","))));
		// No match gives "", not null.
		assertEquals("", repository.getDirContents(dir.getPath(), ".mp3"));
		// A relative directory is accepted too. Every expected name from platform/camera ends with
		// the "_press.png" suffix.
		assertEquals(new HashSet<String>(Arrays.asList("back_press.png", "gallery_press.png", "take_press.png",
				"rotate_press.png", "instructions_press.png")),
				new HashSet<String>(Arrays.asList(repository.getDirContents("platform/camera", "_press.png").split(","))));

		String a = new File(dir, "a.png").getPath();
		String copy = new File(dir, "copy.png").getPath();
		assertTrue(repository.copyFile(a, copy, true));
		// A missing source makes copyFile return false instead of throwing.
		assertFalse(repository.copyFile(new File(dir, "none").getPath(), copy, true));
		String renamed = new File(dir, "renamed.png").getPath();
		repository.renameFile(copy, renamed);
		assertFalse(repository.checkFileExistence(copy));
		assertEquals("a.png", FileUtils.readFileToString(new File(renamed)));
		// The argument is relative to getResourcePath: helpers/renamed.png maps to the file
		// renamed above. A missing file gives "".
		assertEquals(renamed, repository.resolveFilenameInExternalFilesDir("helpers/renamed.png"));
		assertEquals("", repository.resolveFilenameInExternalFilesDir("helpers/none"));

		assertTrue(repository.deleteFile(renamed));
		assertFalse(repository.checkFileExistence(renamed));
		// a.png, b.jpg and c.txt are still inside, so deleteDirectory must remove a non-empty
		// directory.
		repository.deleteDirectory(dir.getPath());
		assertFalse(dir.exists());
	}

	@Test
	public void aChangedAppVersionDropsTheStoredRepositoriesAndTheBundle() throws Exception {
		File bundled = new File(repository.bundleHome, "old.png");
		FileUtils.writeStringToFile(bundled, "old");
		// The stored version 0.9 differs from the app's 1.0, and save persists it before init
		// reads it.
		userData.put("android.version", "0.9");
		userData.put("last.good.repository", "/nowhere/good");
		userData.put("last.downloaded.repository", "/nowhere/downloaded");
		userData.save();

		// The version change makes init drop both stored repository paths, mark an update and
		// first run, and delete the bundle copy.
		repository.init(null);

		assertEquals("1.0", userData.get("android.version"));
		assertNull(userData.get("last.good.repository"));
		assertNull(userData.get("last.downloaded.repository"));
		assertTrue(userData.isUpdate());
		assertFalse(bundled.exists());
		assertTrue(RepositoryService.mIsFirstRun);
	}

	@Test
	public void storedObjectsKeepTheirEtagAndZipsAreExtracted() throws Exception {
		// The zip holds a bare directory entry before its file, so extraction has to handle
		// directory entries.
		ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipBytes);
		zip.putNextEntry(new ZipEntry("img/"));
		zip.putNextEntry(new ZipEntry("img/a.txt"));
		zip.write("A".getBytes());
		zip.close();
		ArtifactsUpdateContext context = ArtifactsUpdateContext.createContext(repository.localRepositoryHome);

		// The etag is passed with quotes, "\"e1\"", and is stored beside the zip as pack.zip.etag
		// without them, as e1.
		repository.storeObject(zipBytes.toByteArray(), "g/pack.zip", context, "\"e1\"", true);

		assertEquals("e1", FileUtils.readFileToString(new File(context.repositoryHome, "g/pack.zip.etag")));
		// The zip is extracted into a folder named after it minus ".zip": g/pack.zip becomes
		// g/pack/.
		assertEquals("A", FileUtils.readFileToString(new File(context.repositoryHome, "g/pack/img/a.txt")));
		ArtifactResource resource = new ArtifactResource();
		resource.etag = "e1";
		// isUpdated is false only when a stored etag equals the resource's. A different etag, a
		// null etag, or no stored etag (other.zip) all count as updated.
		assertFalse(repository.isUpdated("g/pack.zip", resource));
		resource.etag = "e2";
		assertTrue(repository.isUpdated("g/pack.zip", resource));
		resource.etag = null;
		assertTrue(repository.isUpdated("g/pack.zip", resource));
		resource.etag = "e1";
		assertTrue(repository.isUpdated("g/other.zip", resource));
	}

	@Test
	public void withLazyLoadingASynchronizedDownloadBecomesTheGoodRepository() throws Exception {
		injector.getInstance(ConfigurationService.class).set("lazyLoading", "yes");
		File current = repository.localRepositoryHome;
		// kept.txt marks the current good repository so the copy made by the sync can be seen.
		FileUtils.writeStringToFile(new File(current, "kept.txt"), "kept");
		File older = new File(repository.getResourcePath(), "older");
		FileUtils.writeStringToFile(new File(older, "old.txt"), "old");
		userData.put("last.good.repository", current.getAbsolutePath());
		userData.put("prev.good.repository", older.getAbsolutePath());
		repository.init(null);

		// With null, createContext picks a fresh repositoryHome, which is then created.
		ArtifactsUpdateContext update = ArtifactsUpdateContext.createContext(null);
		update.repositoryHome.mkdirs();
		// Copies the current repository into the new home and records the new home as
		// last.downloaded.repository.
		repository.syncronizeRepository(update);
		assertEquals("kept", FileUtils.readFileToString(new File(update.repositoryHome, "kept.txt")));
		assertEquals(update.repositoryHome.getAbsolutePath(), userData.get("last.downloaded.repository"));

		// The second init promotes the download: it becomes the live home and last.good; the old
		// good moves to prev.good; last.downloaded is cleared; and the former prev directory is
		// deleted.
		repository.init(null);

		assertEquals(update.repositoryHome, repository.localRepositoryHome);
		assertEquals(update.repositoryHome.getAbsolutePath(), userData.get("last.good.repository"));
		assertEquals(current.getAbsolutePath(), userData.get("prev.good.repository"));
		assertNull(userData.get("last.downloaded.repository"));
		assertFalse(older.exists());
	}
}
