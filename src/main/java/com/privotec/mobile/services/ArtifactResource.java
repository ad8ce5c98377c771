package com.privotec.mobile.services;

/**
 * One resource of an artifact, as listed in its metadata JSON.
 */
public class ArtifactResource {

	String name;
	String etag;
	String packaging;
}
