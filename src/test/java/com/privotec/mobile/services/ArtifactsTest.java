/*
 * Checks the artifact model. An FQN of three colon-separated parts becomes the relative paths for
 * the artifact, its metadata and its routing table. The routing table, taken from a fresh
 * injector, redirects artifacts and paths. Artifact metadata is read from JSON, edited and
 * serialized back.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtifactsTest {

	@Test
	public void fqnIsParsedIntoPaths() {
		Artifact artifact = Artifact.createFromFQN("g:a:1");
		assertEquals("g:a:1", artifact.getFqn());
		// Example: "g:a:1" becomes the directories g/a/1 followed by the second and third parts
		// joined by a dash, a-1. The metadata and routing files add their suffixes to that stem.
		assertEquals("g/a/1/a-1", artifact.getRelativePath());
		assertEquals("g/a/1/a-1.metadata.json", artifact.getMetadataRelativePath());
		assertEquals("g/a/1/a-1.routing.json", artifact.getRoutingTableRelativePath());

		// Fewer or more than three parts, or an empty last part, throw a RuntimeException whose
		// message ends with the input.
		for (String bad : new String[] {"a:b", "a:b:c:d", "a:b:"}) {
			try {
				Artifact.createFromFQN(bad);
				fail(bad);
			} catch (RuntimeException e) {
				assertEquals("Invalid artifact FQN : " + bad, e.getMessage());
			}
		}
	}

	@Test
	public void routingTableRoutesArtifactsAndPaths() throws Exception {
		ArtifactsRoutingTable table = FreshApp.start().getInstance(ArtifactsRoutingTable.class);
		Artifact original = Artifact.createFromFQN("g:a:1");
		// Before any update, an artifact routes to the very same instance and a path routes to
		// itself.
		assertSame(original, table.getRouteForArtifact(original));
		assertEquals("g:a:1/x.png", table.getRouteForPath("g:a:1/x.png"));

		table.update("{\"g:a:1\":\"g:a:2\", \"g:b:1/img/x.png\":\"g:c:3/y.png\"}");
		// The second update adds to the first instead of replacing it, as the g:a route still
		// holds below.
		table.update("{\"g:d:1\":\"g:d:2\"}");

		assertEquals("g:a:2", table.getRouteForArtifact(original).getFqn());
		assertEquals("g:d:2", table.getRouteForArtifact(Artifact.createFromFQN("g:d:1")).getFqn());
		assertEquals("g:c:3/y.png", table.getRouteForPath("g:b:1/img/x.png"));
		// A path with no route of its own follows its artifact's route and keeps the rest of the
		// path. A route for one path in g:b:1 leaves the other paths there unchanged.
		assertEquals("g:a:2/img/x.png", table.getRouteForPath("g:a:1/img/x.png"));
		assertEquals("g:a:2", table.getRouteForPath("g:a:1"));
		assertEquals("g:b:1/img/z.png", table.getRouteForPath("g:b:1/img/z.png"));
	}

	@Test
	public void metadataGoesFromJsonToObjectAndBack() throws Exception {
		JsonService jsonService = FreshApp.start().getInstance(JsonService.class);
		Date evening = new GregorianCalendar(2024, 5, 1, 21, 30, 15).getTime();
		// A Date must come back unchanged through toJson and then fromJson.
		assertEquals(evening, jsonService.fromJson(jsonService.toJson(evening), Date.class));
		String json = "{\"packaging\":\"zip\","
				+ "\"dependencies\":[{\"fqn\":\"g:dep:2\"}],"
				+ "\"resources\":[{\"name\":\"images.zip\",\"etag\":\"e1\"}],"
				+ "\"properties\":[{\"name\":\"title\",\"value\":\"Hello\"}]}";
		ArtifactMetadata metadata = ArtifactMetadata.createFromJson(json.getBytes());

		assertEquals("zip", metadata.getPackaging());
		// The resource has no packaging of its own in the JSON, and carries the metadata's zip.
		assertEquals("zip", metadata.getResource("images.zip").packaging);
		assertNull(metadata.getResource("missing"));

		ArtifactResource changed = new ArtifactResource();
		changed.name = "images.zip";
		changed.etag = "e2";
		// setResource replaces the resource with the same name and appends one with a new name,
		// giving two resources in that order.
		metadata.setResource(changed);
		ArtifactResource added = new ArtifactResource();
		added.name = "sounds.zip";
		metadata.setResource(added);
		assertEquals(2, metadata.getResources().size());
		assertEquals("e2", metadata.getResource("images.zip").etag);

		JSONObject back = new JSONObject(metadata.serialize());
		assertEquals("g:dep:2", back.getJSONArray("dependencies").getJSONObject(0).getString("fqn"));
		assertEquals("Hello", back.getJSONArray("properties").getJSONObject(0).getString("value"));
		assertEquals("title", back.getJSONArray("properties").getJSONObject(0).getString("name"));
		assertEquals("e2", back.getJSONArray("resources").getJSONObject(0).getString("etag"));
		assertEquals("sounds.zip", back.getJSONArray("resources").getJSONObject(1).getString("name"));

		ArtifactMetadata empty = ArtifactMetadata.createFromJson("{}".getBytes());
		// An empty object defaults the packaging to exploded and gives empty, non-null lists.
		assertEquals("exploded", empty.getPackaging());
		assertEquals(0, empty.getDependencies().size());
		assertEquals(0, empty.getProperties().size());
	}
}
