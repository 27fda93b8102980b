// Part of the app server's stand-in (see StubServer): project nodes (good news, exceptions, unwanted), tasks and @me.
// Tables: nodes (a project's node: status 1 未开始 .. 4 已完成, 6 不需进行; good_news "1"; question_level 1-3 = abnormal;
// user_id = the responsible user; image [{id,url}]; once finished, delay_day = the days it ran and miss_time = the days
// past expect_complete_time, below 0 when early), comments (project_item_id, user_id = the commented person,
// back_user_id = the writer of a reply, empty for a plain comment), applause (project_item_id, user_id),
// node_history (project_id, project_item_id, user_id, status, remark_info, create_time; one row per status change),
// tasks (user_id, project_id, project_item_id, status 0 = open, 1 = node done or not needed), fans (@me: user_id is
// told that from_user_id did type 1 = comment / 2 = applause on project_item_id; is_read).
package com.draroren.pm.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class NodeEndpoints {

	/** A node's status names by code 1-6, as the app's status pickers name them. */
	private static final String[] STATUS_NAMES = {"", "未开始", "正在进行", "延期", "已完成", "程序缺失", "不需进行"};

	static void register(final StubServer server) {
		final Store store = server.store;
		server.on("Projectitem/good_project_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				return projectsWith(store, "good_news", "1");
			}
		});
		server.on("Projectitem/good_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				return goodNews(store, user, req.need("project_id"), false);
			}
		});
		server.on("Projectitem/read_good_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				return page(req, goodNews(store, user, req.get("project_id"), true));
			}
		});
		server.on("Projectitem/good_detail", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				String userId = user.getString("user_id");
				for (JSONObject fan : store.rows("fans", "project_item_id", node.getString("id"))) {
					if (userId.equals(fan.getString("user_id"))) {
						fan.put("is_read", "1");
					}
				}
				JSONObject data = new JSONObject(true);
				data.put("applause", applauseOf(store, node, userId) != null ? "1" : "0");
				JSONArray applauseList = new JSONArray();
				for (JSONObject applause : store.rows("applause", "project_item_id", node.getString("id"))) {
					JSONObject fan = store.need("users", "user_id", applause.getString("user_id"));
					JSONObject item = new JSONObject(true);
					item.put("id", fan.getString("user_id"));
					item.put("name", fan.getString("user_real_name"));
					item.put("tel", fan.getString("tel"));
					applauseList.add(item);
				}
				data.put("applause_list", applauseList);
				data.put("has_read", hasRead(store, node, userId) ? "1" : "0");
				JSONArray comments = new JSONArray();
				for (JSONObject comment : store.rows("comments", "project_item_id", node.getString("id"))) {
					JSONObject item = new JSONObject(true);
					item.put("id", comment.getString("id"));
					item.put("user_id", comment.getString("user_id"));
					item.put("user_real_name", realName(store, comment.getString("user_id")));
					item.put("back_user_id", comment.getString("back_user_id"));
					item.put("back_user_name", realName(store, comment.getString("back_user_id")));
					item.put("content", comment.getString("content"));
					item.put("create_time", comment.getString("create_time"));
					item.put("current_user_id", userId);
					comments.add(item);
				}
				data.put("has_read_list", comments);
				JSONArray imageList = new JSONArray();
				for (Object image : node.getJSONArray("image")) {
					imageList.add(((JSONObject) image).getString("url"));
				}
				data.put("image_list", imageList);
				data.put("project_manager", node.getString("project_manager"));
				data.put("read_power", user.getString("task_power"));
				data.put("tel", node.getString("tel"));
				data.put("start_time", node.getString("start_time"));
				data.put("expect_complete_time", node.getString("expect_complete_time"));
				data.put("actual_complete_time", node.getString("finish_time"));
				data.put("remark_info", node.getString("remark_info"));
				data.put("miss_time", node.getString("miss_time"));
				return data;
			}
		});
		server.on("ItemInfo/addAppluse", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				if (applauseOf(store, node, user.getString("user_id")) != null) {
					throw new StubServer.Fail("您已经赞过了");
				}
				JSONObject applause = new JSONObject(true);
				applause.put("project_item_id", node.getString("id"));
				applause.put("user_id", user.getString("user_id"));
				store.insert("applause", applause);
				tell(store, node, node.getString("user_id"), user, "2", "");
				return "点赞成功";
			}
		});
		server.on("ItemInfo/cancleAppluse", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				JSONObject applause = applauseOf(store, node, user.getString("user_id"));
				if (applause == null) {
					throw new StubServer.Fail("您还没有赞过");
				}
				store.table("applause").remove(applause);
				return "已取消";
			}
		});
		server.on("ItemInfo/commentItem", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				String content = req.need("content");
				JSONObject comment = new JSONObject(true);
				comment.put("project_item_id", node.getString("id"));
				comment.put("user_id", user.getString("user_id"));
				comment.put("back_user_id", "");
				comment.put("content", content);
				comment.put("create_time", now());
				if (req.get("type") != null) {
					comment.put("type", req.get("type"));
				}
				store.insert("comments", comment);
				tell(store, node, node.getString("user_id"), user, "1", content);
				return "评论成功";
			}
		});
		server.on("ItemInfo/backComment", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				JSONObject replied = store.need("comments", "id", req.need("comment_id"));
				String content = req.need("content");
				// The reply is addressed to the writer of the comment replied to.
				String to = writer(replied);
				JSONObject comment = new JSONObject(true);
				comment.put("project_item_id", node.getString("id"));
				comment.put("user_id", to);
				comment.put("back_user_id", user.getString("user_id"));
				comment.put("content", content);
				comment.put("create_time", now());
				store.insert("comments", comment);
				tell(store, node, to, user, "1", content);
				return "回复成功";
			}
		});
		server.on("ItemInfo/delComment", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject comment = store.need("comments", "id", req.need("comment_id"));
				if (!user.getString("user_id").equals(writer(comment))) {
					throw new StubServer.Fail("只能删除自己的评论");
				}
				store.table("comments").remove(comment);
				return "删除成功";
			}
		});
		server.on("Projectitem/abnormal_project_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONArray projects = new JSONArray();
				for (Object each : store.table("projects")) {
					JSONObject project = (JSONObject) each;
					if (!abnormal(store, project.getString("id"), "0").isEmpty()) {
						projects.add(idName(project));
					}
				}
				return projects;
			}
		});
		server.on("Projectitem/abnormal_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String level = req.get("question_level") == null ? "0" : req.get("question_level");
				JSONArray items = new JSONArray();
				for (JSONObject node : abnormal(store, req.need("project_id"), level)) {
					JSONObject item = new JSONObject(true);
					item.put("id", node.getString("id"));
					item.put("title", node.getString("title"));
					items.add(item);
				}
				return items;
			}
		});
		StubServer.Endpoint detail = new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				String permission = user.getString("user_id").equals(node.getString("user_id")) ? "1" : "0";
				JSONObject data = new JSONObject(true);
				data.put("project_id", node.getString("project_id"));
				data.put("project_item_id", node.getString("id"));
				for (String key : Arrays.asList("project_manager", "tel", "start_time", "expect_complete_time",
						"remark_info", "delay_day", "status", "question_level", "question_content", "finish_time", "image")) {
					data.put(key, node.get(key));
				}
				data.put("pic_permission", permission);
				data.put("remark_permission", permission);
				data.put("status_permission", permission);
				return data;
			}
		};
		server.on("ItemInfo/abnormalDetail", detail);
		server.on("ItemInfo/newDetail", detail);
		server.on("ItemInfo/updateItemStatus", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				String status = status(req);
				// Screens that keep no level send none or "null": the node then has no problem level.
				String level = req.get("question_level");
				node.put("question_level", level != null && level.matches("[1-3]") ? level : "0");
				if (req.get("question_content") != null) {
					JSONArray contents = new JSONArray();
					for (String content : req.get("question_content").split("!@!")) {
						if (!content.trim().isEmpty()) {
							contents.add(content.trim());
						}
					}
					node.put("question_content", contents);
				}
				JSONArray images = node.getJSONArray("image");
				List<String> deleted = Arrays.asList(String.valueOf(req.get("del_pic_ids")).split(","));
				for (Iterator<Object> it = images.iterator(); it.hasNext();) {
					if (deleted.contains(((JSONObject) it.next()).getString("id"))) {
						it.remove();
					}
				}
				for (File file : req.files.values()) {
					JSONObject image = new JSONObject(true);
					image.put("id", String.valueOf(nextImageId(store)));
					image.put("url", Store.url(file));
					images.add(image);
				}
				changeStatus(store, node, user, status, req.get("remarks"));
				return "更新成功";
			}
		});
		server.on("ItemInfo/updateStatus", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				changeStatus(store, node, user, status(req), req.get("remarks"));
				return "更新成功";
			}
		});
		server.on("MyMission/entryLists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				List<JSONObject> tasks = store.rows("tasks", "user_id", user.getString("user_id"));
				JSONArray projects = new JSONArray();
				for (Object each : store.table("projects")) {
					JSONObject project = (JSONObject) each;
					for (JSONObject task : tasks) {
						if (project.getString("id").equals(task.getString("project_id"))) {
							JSONObject item = new JSONObject(true);
							item.put("project_id", project.getString("id"));
							item.put("project_name", project.getString("name"));
							projects.add(item);
							break;
						}
					}
				}
				return projects;
			}
		});
		server.on("MyMission/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				String projectId = req.need("project_id");
				JSONArray items = new JSONArray();
				for (JSONObject task : store.rows("tasks", "user_id", user.getString("user_id"))) {
					if (projectId.equals(task.getString("project_id"))) {
						JSONObject node = store.need("nodes", "id", task.getString("project_item_id"));
						JSONObject item = new JSONObject(true);
						item.put("item_id", node.getString("id"));
						item.put("item_name", node.getString("title"));
						item.put("status", STATUS_NAMES[Integer.parseInt(node.getString("status"))]);
						item.put("question_level", node.getString("question_level"));
						items.add(item);
					}
				}
				return items;
			}
		});
		server.on("MyMission/has_not_list_fans", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				return fans(store, user, "0");
			}
		});
		server.on("MyMission/fans", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				return page(req, fans(store, user, "1"));
			}
		});
	}

	/** One page (10 rows) of a list, for the screens that send "page". */
	private static JSONArray page(StubServer.Req req, JSONArray rows) {
		int from = Math.min(rows.size(), Math.max(0, req.page() - 1) * 10);
		return new JSONArray(rows.subList(from, Math.min(rows.size(), from + 10)));
	}

	private static JSONObject idName(JSONObject project) {
		JSONObject item = new JSONObject(true);
		item.put("id", project.getString("id"));
		item.put("name", project.getString("name"));
		return item;
	}

	/** The projects (id, name) that have a node whose field has the value. */
	private static JSONArray projectsWith(Store store, String field, String value) {
		JSONArray projects = new JSONArray();
		for (Object each : store.table("projects")) {
			JSONObject project = (JSONObject) each;
			for (JSONObject node : store.rows("nodes", "project_id", project.getString("id"))) {
				if (value.equals(node.getString(field))) {
					projects.add(idName(project));
					break;
				}
			}
		}
		return projects;
	}

	/** Good-news nodes of a project (all projects when none is given), only those the user has read if asked. */
	private static JSONArray goodNews(Store store, JSONObject user, String projectId, boolean readOnly) {
		String userId = user.getString("user_id");
		JSONArray items = new JSONArray();
		for (Object each : store.table("nodes")) {
			JSONObject node = (JSONObject) each;
			boolean read = hasRead(store, node, userId);
			if ("1".equals(node.getString("good_news")) && (!readOnly || read)
					&& (projectId == null || projectId.isEmpty() || projectId.equals(node.getString("project_id")))) {
				JSONObject item = new JSONObject(true);
				item.put("id", node.getString("id"));
				item.put("title", node.getString("title"));
				item.put("has_read", read ? "1" : "0");
				item.put("read_power", user.getString("task_power"));
				item.put("miss_time", node.getString("miss_time"));
				items.add(item);
			}
		}
		return items;
	}

	/** A user has read (阅) a good-news node once he has commented on it. */
	private static boolean hasRead(Store store, JSONObject node, String userId) {
		for (JSONObject comment : store.rows("comments", "project_item_id", node.getString("id"))) {
			if (userId.equals(writer(comment))) {
				return true;
			}
		}
		return false;
	}

	/** Abnormal nodes of a project (question level 1-3), of one level unless the level is "0". */
	private static List<JSONObject> abnormal(Store store, String projectId, String level) {
		List<JSONObject> nodes = store.rows("nodes", "project_id", projectId);
		for (Iterator<JSONObject> it = nodes.iterator(); it.hasNext();) {
			String nodeLevel = it.next().getString("question_level");
			if ("0".equals(nodeLevel) || !("0".equals(level) || level.equals(nodeLevel))) {
				it.remove();
			}
		}
		return nodes;
	}

	private static JSONObject applauseOf(Store store, JSONObject node, String userId) {
		for (JSONObject applause : store.rows("applause", "project_item_id", node.getString("id"))) {
			if (userId.equals(applause.getString("user_id"))) {
				return applause;
			}
		}
		return null;
	}

	private static String writer(JSONObject comment) {
		String back = comment.getString("back_user_id");
		return back == null || back.isEmpty() ? comment.getString("user_id") : back;
	}

	private static String realName(Store store, String userId) {
		JSONObject user = store.row("users", "user_id", userId);
		return user == null ? "" : user.getString("user_real_name");
	}

	/** Tells a user (@me) that someone commented (type 1) or applauded (type 2) a node; nobody is told of his own acts. */
	private static void tell(Store store, JSONObject node, String toUserId, JSONObject from, String type, String content) {
		if (toUserId == null || toUserId.equals(from.getString("user_id"))) {
			return;
		}
		JSONObject fan = new JSONObject(true);
		fan.put("user_id", toUserId);
		fan.put("is_read", "0");
		fan.put("project_id", node.getString("project_id"));
		fan.put("project_item_id", node.getString("id"));
		fan.put("from_user_id", from.getString("user_id"));
		fan.put("type", type);
		fan.put("content", content);
		fan.put("create_time", now());
		store.insert("fans", fan);
	}

	/** The user's @me items that are read ("1") or not ("0"), newest first. */
	private static JSONArray fans(Store store, JSONObject user, String isRead) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject fan : store.rows("fans", "user_id", user.getString("user_id"))) {
			if (isRead.equals(fan.getString("is_read"))) {
				JSONObject node = store.row("nodes", "id", fan.getString("project_item_id"));
				JSONObject item = new JSONObject(true);
				item.put("title", node == null ? "" : node.getString("title"));
				item.put("content", fan.getString("content"));
				item.put("create_time", fan.getString("create_time"));
				item.put("project_id", fan.getString("project_id"));
				item.put("project_item_id", fan.getString("project_item_id"));
				item.put("user_real_name", realName(store, fan.getString("from_user_id")));
				item.put("type", fan.getString("type"));
				items.add(item);
			}
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("create_time").compareTo(a.getString("create_time"));
			}
		});
		return new JSONArray(new ArrayList<Object>(items));
	}

	private static String status(StubServer.Req req) throws StubServer.Fail {
		String status = req.need("project_item_status");
		if (!status.matches("[1-6]")) {
			throw new StubServer.Fail("节点状态不正确");
		}
		return status;
	}

	/** Sets a node's status and remark, records it in the node's history and closes or reopens its tasks. */
	private static void changeStatus(Store store, JSONObject node, JSONObject user, String status, String remarks) {
		node.put("status", status);
		if (remarks != null) {
			node.put("remark_info", remarks);
		}
		if ("4".equals(status) && node.getString("finish_time").isEmpty()) {
			String today = LocalDate.now().toString();
			node.put("finish_time", today);
			node.put("delay_day", days(node.getString("start_time"), today, ""));
			node.put("miss_time", days(node.getString("expect_complete_time"), today, "暂无"));
		}
		JSONObject history = new JSONObject(true);
		history.put("project_id", node.getString("project_id"));
		history.put("project_item_id", node.getString("id"));
		history.put("user_id", user.getString("user_id"));
		history.put("status", status);
		history.put("remark_info", node.getString("remark_info"));
		history.put("create_time", now());
		store.insert("node_history", history);
		for (JSONObject task : store.rows("tasks", "project_item_id", node.getString("id"))) {
			task.put("status", "4".equals(status) || "6".equals(status) ? "1" : "0");
		}
	}

	/** Whole days from one date (yyyy-MM-dd) to another, or the text given when the first is not set. */
	private static String days(String from, String to, String unset) {
		return from.isEmpty() ? unset : String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to)));
	}

	private static int nextImageId(Store store) {
		int max = 0;
		for (Object node : store.table("nodes")) {
			for (Object image : ((JSONObject) node).getJSONArray("image")) {
				max = Math.max(max, ((JSONObject) image).getIntValue("id"));
			}
		}
		return max + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
