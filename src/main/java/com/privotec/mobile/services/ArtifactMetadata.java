/*
 * Holds an artifact's packaging plus lists of dependencies, resources and properties, read from
 * and written to JSON by the JsonService from the root injector. Each list getter creates an empty
 * list if it is null, so callers never get null. Every resource read through this class takes the
 * metadata's packaging value. setResource adds a resource by name or updates an existing one.
 */
package com.privotec.mobile.services;

import com.privotec.mobile.services.di.DI;

import java.util.ArrayList;
import java.util.List;

public class ArtifactMetadata {

	/**
	 * "exploded" is the default until setPackaging or the JSON content supplies another value.
	 */
	String packaging = "exploded";
	List<ArtifactDependency> dependencies;
	List<ArtifactResource> resources;
	List<ArtifactProperty> properties;

	public static ArtifactMetadata createFromJson(byte[] bytes) {
		// The bytes are decoded with the platform default charset.
		return DI.getRootInjector().getInstance(JsonService.class)
				.fromJson(new String(bytes), ArtifactMetadata.class);
	}

	public List<ArtifactDependency> getDependencies() {
		if (dependencies == null) {
			dependencies = new ArrayList<ArtifactDependency>();
		}
		return dependencies;
	}

	public String getPackaging() {
		return packaging;
	}

	public List<ArtifactProperty> getProperties() {
		if (properties == null) {
			properties = new ArrayList<ArtifactProperty>();
		}
		return properties;
	}

	public ArtifactResource getResource(String resourceName) {
		for (ArtifactResource resource : getResources()) {
			if (resource.name.equals(resourceName)) {
				// Copies the metadata's packaging onto the matching resource. Returns null when no
				// name matches.
				resource.packaging = packaging;
				return resource;
			}
		}
		return null;
	}

	public List<ArtifactResource> getResources() {
		if (resources == null) {
			resources = new ArrayList<ArtifactResource>();
		}
		// Every resource in the list gets the current packaging on each call, so later
		// setPackaging changes show up on the next read.
		for (ArtifactResource ar : resources) {
			ar.packaging = packaging;
		}
		return resources;
	}

	public String serialize() {
		JsonService jsonService = DI.getRootInjector().getInstance(
				JsonService.class);
		return jsonService.toJson(this);
	}

	public void setPackaging(String packaging) {
		this.packaging = packaging;
	}

	public void setResource(ArtifactResource resource) {
		boolean found = false;
		for (ArtifactResource ar : getResources()) {
			if (ar.name.equals(resource.name)) {
				// A match by name copies only the etag; other fields of the given resource are
				// ignored. Without a match, the resource object itself is appended.
				ar.etag = resource.etag;
				ar.packaging = packaging;
				found = true;
				break;
			}
		}
		if (found == false) {
			getResources().add(resource);
		}
	}
}
