/*
 * Names an artifact by group, id and version, and builds its repository paths from them. For
 * example, "g:lib:1.0" gives "g/lib/1.0/lib-1.0", plus ".metadata.json" or ".routing.json" for
 * those files. A routable flag, true by default, is kept with it.
 */
package com.privotec.mobile.services;

public class Artifact {

	String groupId;
	String artifactId;
	String version;
	boolean routable = true;

	public Artifact(String groupId, String artifactId, String version) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
	}

	/**
	 * @param fqn
	 *            Fully qualified artifact name. e.g. group:id:version
	 */
	public static Artifact createFromFQN(String fqn) {
		// The name must split into exactly three parts. "a:b" or "a:b:c:d" throws a
		// RuntimeException, and so does "a:b:", because split drops trailing empty strings.
		String[] parts = fqn.split(":");
		if (parts.length != 3) {
			throw new RuntimeException(
					String.format("Invalid artifact FQN : %s", fqn));
		}
		return new Artifact(parts[0], parts[1], parts[2]);
	}

	public String getFqn() {
		return String.format("%s:%s:%s", groupId, artifactId, version);
	}

	public String getMetadataRelativePath() {
		return getRelativePath() + ".metadata.json";
	}

	public String getRelativePath() {
		return String.format("%s/%s/%s/%s-%s", groupId, artifactId,
				version, artifactId, version);
	}

	public String getRoutingTableRelativePath() {
		return getRelativePath() + ".routing.json";
	}

	public boolean isRoutable() {
		return routable;
	}

	public void setRoutable(boolean routable) {
		this.routable = routable;
	}

}
