// Part of the app server's stand-in (see StubServer): projects, categories, progress, statistics and funds (issue: screens part 1).
package com.draroren.pm.stub;

class ProjectEndpoints {

	static void register(final StubServer server) {
		final Store store = server.store;
	}
}
