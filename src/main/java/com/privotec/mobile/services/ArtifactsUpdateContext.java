/*
 * Holds the repository directory and the updated and failed flags, which both start false, for one
 * artifact update run. Objects are built only through createContext. It injects ApplicationService
 * before init, because init needs it when no directory was given.
 */
package com.privotec.mobile.services;

import com.google.inject.Inject;
import com.privotec.mobile.services.di.DI;

import java.io.File;

public class ArtifactsUpdateContext {

	@Inject
	private ApplicationService applicationService;
	public File repositoryHome;
	public boolean updated = false, failed = false;

	private ArtifactsUpdateContext(File repositoryHome) {
		this.repositoryHome = repositoryHome;
	}

	public static ArtifactsUpdateContext createContext(File repositoryHome) {
		ArtifactsUpdateContext context = new ArtifactsUpdateContext(
				repositoryHome);
		DI.getRootInjector().injectMembers(context);
		context.init();
		return context;
	}

	private void init() {
		if (repositoryHome == null) {
			// Uses the external files directory, or the internal files directory when that is
			// unavailable. Adding the current millisecond time gives each new context its own
			// directory name.
			repositoryHome = new File(applicationService.getExternalFilesDir(),
					"repository." + System.currentTimeMillis());
		}
	}

}
