package com.privotec.mobile.services;

/**
 * An artifact that another artifact depends on, by its FQN (group:id:version).
 */
public class ArtifactDependency {

	String fqn;
}
