// Part of the app server's stand-in (see StubServer): sign-in, user, version, workbench and contacts endpoints.
package com.draroren.pm.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.UUID;

class AccountEndpoints {

	static void register(final StubServer server) {
		final Store store = server.store;
		server.on("Login/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.row("users", "tel", req.need("tel"));
				if (user == null) {
					throw new StubServer.Fail("该手机号未注册");
				}
				return signedIn(user);
			}
		});
		server.on("Login/sign", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.row("users", "tel", req.need("tel"));
				if (user == null || !user.getString("password").equalsIgnoreCase(req.need("password"))) {
					throw new StubServer.Fail("手机号或密码错误");
				}
				return signedIn(user);
			}
		});
		server.on("Login/image", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject file = store.need("files", "id", req.need("image"));
				user.put("image", file.getString("url"));
				JSONObject data = new JSONObject();
				data.put("image", user.getString("image"));
				return data;
			}
		});
		server.on("NewFile/upload_picture", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				if (req.files.isEmpty()) {
					throw new StubServer.Fail("请选择图片");
				}
				JSONObject last = null;
				for (File file : req.files.values()) {
					last = new JSONObject();
					last.put("url", Store.url(file));
					store.insert("files", last);
				}
				return last;
			}
		});
		server.on("VersionUpdate/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONArray versions = store.table("versions");
				if (versions.isEmpty()) {
					throw new StubServer.Fail("暂无版本信息");
				}
				return versions.getJSONObject(versions.size() - 1);
			}
		});
		server.on("WorkDynamic/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				return store.table("work_dynamics");
			}
		});
		server.on("Permission/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject data = new JSONObject(true);
				data.put("task_power", user.getString("task_power"));
				data.put("progress_report_power", user.getString("progress_report_power"));
				data.put("approval_num", String.valueOf(waitingApprovals(store, user)));
				data.put("progress_num", String.valueOf(openTasks(store, user)));
				data.put("problem_num", String.valueOf(openProblems(store, user)));
				return data;
			}
		});
		server.on("Permission/index_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONArray items = new JSONArray();
				for (Object power : user.getJSONArray("menus")) {
					JSONObject item = (JSONObject) store.need("menus", "sign", power).clone();
					String sign = item.getString("sign");
					item.put("num", String.valueOf("1".equals(sign) ? waitingApprovals(store, user)
							: "3".equals(sign) ? openTasks(store, user) : 0));
					items.add(item);
				}
				return items;
			}
		});
		server.on("Permission/all_num", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject data = new JSONObject();
				data.put("all_num", String.valueOf(waitingApprovals(store, user) + openTasks(store, user)
						+ openProblems(store, user) + unreadFans(store, user)));
				return data;
			}
		});
		server.on("MyMission/has_not_count_fans", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject data = new JSONObject();
				data.put("count", String.valueOf(unreadFans(store, user)));
				return data;
			}
		});
		server.on("Contacts/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONArray departments = new JSONArray();
				for (Object each : store.table("departments")) {
					JSONObject department = (JSONObject) ((JSONObject) each).clone();
					JSONArray users = new JSONArray();
					for (JSONObject user : store.rows("users", "department_id", department.getString("department_id"))) {
						JSONObject contact = new JSONObject(true);
						contact.put("user_id", user.getString("user_id"));
						contact.put("user_name", user.getString("user_real_name"));
						contact.put("tel", user.getString("tel"));
						users.add(contact);
					}
					department.put("department_users", users);
					departments.add(department);
				}
				return departments;
			}
		});
	}

	private static JSONObject signedIn(JSONObject user) {
		user.put("token", UUID.randomUUID().toString().replace("-", ""));
		JSONObject data = (JSONObject) user.clone();
		data.remove("password");
		data.remove("menus");
		return data;
	}

	/** Approvals waiting for the user (table approvals: approver_id, status 0 = waiting). */
	static int waitingApprovals(Store store, JSONObject user) {
		return count(store, "approvals", "approver_id", user, "status", "0");
	}

	/** Open tasks of the user (table tasks: user_id, status 0 = open). */
	static int openTasks(Store store, JSONObject user) {
		return count(store, "tasks", "user_id", user, "status", "0");
	}

	/** Difficult problems the user handles that are open (table problems: handler_id, status 0 = open). */
	static int openProblems(Store store, JSONObject user) {
		return count(store, "problems", "handler_id", user, "status", "0");
	}

	/** Unread @me items (table fans: user_id, is_read 0). */
	static int unreadFans(Store store, JSONObject user) {
		return count(store, "fans", "user_id", user, "is_read", "0");
	}

	private static int count(Store store, String table, String userField, JSONObject user, String field, String value) {
		int count = 0;
		for (JSONObject row : store.rows(table, userField, user.getString("user_id"))) {
			if (value.equals(row.getString(field))) {
				count++;
			}
		}
		return count;
	}
}
