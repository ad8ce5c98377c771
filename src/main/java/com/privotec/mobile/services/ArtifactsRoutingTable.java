/*
 * Reroutes artifacts and resource paths to other artifact names using one map shared through the
 * singleton. update merges parsed JSON into the map, so later tables replace earlier entries with
 * the same key. Path lookup tries the whole path first, then the artifact name before the first
 * "/", keeping the rest. With {"g:a:1":"g:a:2"}, "g:a:1/img/x.png" becomes "g:a:2/img/x.png".
 */
package com.privotec.mobile.services;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Singleton
public class ArtifactsRoutingTable {

	Map<String, String> table = new HashMap<String, String>();
	@Inject
	JsonService jsonService;

	/**
	 * Returns the same object when there is no route. A route value must be a valid three-part
	 * name, otherwise createFromFQN throws.
	 */
	public Artifact getRouteForArtifact(Artifact original) {
		Artifact artifact = original;
		if (!table.isEmpty()) {
			String route = table.get(artifact.getFqn());
			if (route != null) {
				artifact = Artifact.createFromFQN(route);
			}
		}
		return artifact;
	}

	public String getRouteForPath(String path) {
		String result = path;
		if (!table.isEmpty()) {
			String route = table.get(path);
			if (route == null) {
				// no concrete fqn route for the original path. Fallback to
				// routing path according to artifact scope.
				String artifactFqn = null;
				String artifactPath = null;
				if (path.contains("/")) {
					// path : group:id:version/resource/path
					artifactFqn = StringUtils.substringBefore(path, "/");
					artifactPath = StringUtils.substringAfter(path, "/");
				} else {
					artifactFqn = path;
				}
				// A path without "/" is looked up a second time under the same key. It either maps
				// to its route or stays unchanged.
				route = table.get(artifactFqn);
				if (route == null) {
					result = path;
				} else {
					if (artifactPath != null) {
						result = String.format("%s/%s", route, artifactPath);
					} else {
						result = route;
					}
				}
			} else {
				result = route;
			}
		}
		return result;
	}

	public void update(String routingTableJson) {
		TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {
		};
		Map<String, String> newTable = jsonService.fromJson(routingTableJson,
				typeToken.getType());
		table.putAll(newTable);
	}

}
