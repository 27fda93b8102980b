// Part of the app server's stand-in (see StubServer): approvals, publishing, problems, meetings, policies, account and downloads (issue: screens part 3).
package com.draroren.pm.stub;

class WorkEndpoints {

	static void register(final StubServer server) {
		final Store store = server.store;
	}
}
