package com.privotec.mobile.services;

/**
 * A named value of an artifact's metadata.
 */
public class ArtifactProperty {

	String name;
	String value;
}
