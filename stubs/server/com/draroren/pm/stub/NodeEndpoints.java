// Part of the app server's stand-in (see StubServer): project nodes (good news, exceptions, unwanted), tasks and @me (issue: screens part 2).
package com.draroren.pm.stub;

class NodeEndpoints {

	static void register(final StubServer server) {
		final Store store = server.store;
	}
}
