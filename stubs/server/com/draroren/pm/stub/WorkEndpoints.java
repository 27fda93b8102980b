// Part of the app server's stand-in (see StubServer): approvals, publishing, problems, meetings, policies, account and downloads.
package com.draroren.pm.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class WorkEndpoints {

	/** Approval states (table approvals, field status): waiting for approver_id, passed, rejected, cancelled. */
	private static final String[] APPROVAL_STATUS_NAMES = {"审批中", "已通过", "已驳回", "已撤销"};
	/** The launched list's approval_status for each state: "1" may be cancelled, "2" passed, "0" rejected. */
	private static final String[] APPROVAL_STATUS_CODES = {"1", "2", "0", "3"};

	static void register(final StubServer server) {
		final Store store = server.store;

		// Approvals: a work status goes to its approvers one after another (approver_id is the current one).
		server.on("Approval/waitting_me_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject row : store.rows("approvals", "approver_id", user.getString("user_id"))) {
					if ("0".equals(row.getString("status"))) {
						rows.add(row);
					}
				}
				return approvalItems(store, page(rows, req));
			}
		});
		server.on("Approval/start_me_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				return approvalItems(store, page(store.rows("approvals", "user_id", user.getString("user_id")), req));
			}
		});
		server.on("Approval/start_me_cancel", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject approval = launched(store, req);
				if (!"0".equals(approval.getString("status"))) {
					throw new StubServer.Fail("该审批已处理，不能撤销");
				}
				approval.put("status", "3");
				return "撤销成功";
			}
		});
		server.on("Approval/waitting_me_approval", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
				JSONObject approval = store.need("approvals", "id", req.need("work_id"));
				if (!userId.equals(approval.getString("approver_id")) || !"0".equals(approval.getString("status"))) {
					throw new StubServer.Fail("该审批不在您的待审列表中");
				}
				String status = req.need("status");
				if (!"1".equals(status) && !"2".equals(status)) {
					throw new StubServer.Fail("审批状态错误");
				}
				JSONObject advice = new JSONObject(true);
				advice.put("user_id", userId);
				advice.put("status", status);
				advice.put("advice", req.get("advice"));
				advice.put("create_time", now());
				approval.getJSONArray("advices").add(advice);
				List<String> chain = ids(approval.getString("approver_ids"));
				int next = chain.indexOf(userId) + 1;
				if ("1".equals(status) && next < chain.size()) {
					approval.put("approver_id", chain.get(next));
				} else {
					approval.put("status", status);
				}
				approval.put("is_new", "1");
				return "审批成功";
			}
		});
		server.on("Approval/start_me_edit_info", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject approval = launched(store, req);
				JSONObject data = new JSONObject(true);
				data.put("title", approval.getString("title"));
				data.put("main_img", approval.getString("main_img"));
				data.put("main_img_url", approval.getString("main_img_url"));
				data.put("desc", approval.getString("desc"));
				data.put("desc_img_id", ids(approval.getString("desc_img")));
				data.put("desc_img_url", approval.getJSONArray("desc_img_url"));
				JSONArray approvers = new JSONArray();
				for (String approverId : ids(approval.getString("approver_ids"))) {
					approvers.add(contact(store.need("users", "user_id", approverId)));
				}
				data.put("approver", approvers);
				return data;
			}
		});
		server.on("Approval/start_me_edit", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject approval = launched(store, req);
				String status = approval.getString("status");
				if (!"0".equals(status) && !"2".equals(status)) {
					throw new StubServer.Fail("该审批已" + APPROVAL_STATUS_NAMES[Integer.parseInt(status)] + "，不能编辑");
				}
				fillWorkStatus(store, approval, req);
				return "修改成功";
			}
		});
		server.on("WorkDynamic/release", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject approval = new JSONObject(true);
				approval.put("user_id", store.need("users", "user_id", req.need("user_id")).getString("user_id"));
				approval.put("create_time", now());
				approval.put("advices", new JSONArray());
				fillWorkStatus(store, approval, req);
				store.insert("approvals", approval);
				return "发布成功";
			}
		});
		server.on("Approval/start_me_report", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject approval = launched(store, req);
				if (!"1".equals(approval.getString("status"))) {
					throw new StubServer.Fail("审批通过后才能发表");
				}
				if ("1".equals(approval.getString("reported"))) {
					throw new StubServer.Fail("该动态已发表");
				}
				JSONObject dynamic = new JSONObject(true);
				dynamic.put("title", approval.getString("title"));
				dynamic.put("main_img", approval.getString("main_img_url"));
				approval.put("reported", "1");
				store.insert("work_dynamics", dynamic);
				return "发表成功";
			}
		});
		server.on("Permission/default_approver", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
				String type = req.need("type");
				for (JSONObject row : store.rows("default_approvers", "user_id", userId)) {
					if (type.equals(row.getString("type"))) {
						JSONArray approvers = new JSONArray();
						for (String approverId : ids(row.getString("approver_ids"))) {
							approvers.add(contact(store.need("users", "user_id", approverId)));
						}
						return approvers;
					}
				}
				throw new StubServer.Fail("暂无默认审批人");
			}
		});

		// Progress of a project stage, reported by the person in charge of its nodes.
		server.on("ItemInfo/getlatestProjectInfo", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = reporter(store, req).getString("user_id");
				JSONArray projects = new JSONArray();
				for (Object each : store.table("projects")) {
					JSONObject project = (JSONObject) each;
					JSONArray stages = new JSONArray();
					for (JSONObject node : store.rows("nodes", "project_id", project.getString("id"))) {
						if (userId.equals(node.getString("user_id"))) {
							JSONObject stage = new JSONObject(true);
							stage.put("id", node.getString("id"));
							stage.put("name", node.getString("title"));
							stages.add(stage);
						}
					}
					if ("0".equals(project.getString("finish")) && !stages.isEmpty()) {
						JSONObject item = new JSONObject(true);
						item.put("id", project.getString("id"));
						item.put("project_name", project.getString("name"));
						item.put("stage_list", stages);
						projects.add(item);
					}
				}
				return projects;
			}
		});
		server.on("ItemInfo/updateTopItem", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = reporter(store, req).getString("user_id");
				JSONObject node = node(store, req.need("project_id"), req.need("project_item_id"));
				String remark = req.need("remark_info");
				JSONObject report = new JSONObject(true);
				report.put("user_id", userId);
				report.put("project_id", node.getString("project_id"));
				report.put("project_item_id", node.getString("id"));
				report.put("remark_info", remark);
				report.put("images", urls(store, req.get("images")));
				report.put("create_time", now());
				node.put("remark_info", remark);
				store.insert("progress_reports", report);
				return "上报成功";
			}
		});

		// Problems: reported on a node to an approver who handles them (handler_id), answers or passes them on.
		server.on("ItemInfo/problemReport", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
				JSONObject node = node(store, req.need("project_id"), req.need("project_item_id"));
				JSONObject project = store.need("projects", "id", node.getString("project_id"));
				String content = req.need("question_content");
				List<String> approvers = approverIds(store, req.need("approver_ids"));
				JSONObject problem = new JSONObject(true);
				problem.put("user_id", userId);
				problem.put("handler_id", approvers.get(0));
				problem.put("approver_ids", req.get("approver_ids"));
				problem.put("project_id", project.getString("id"));
				problem.put("project_item_id", node.getString("id"));
				problem.put("category_id", project.getString("category_id"));
				problem.put("category_two_id", project.getString("category_two_id"));
				problem.put("question_content", content);
				problem.put("images", urls(store, req.get("image_id")));
				problem.put("status", "0");
				problem.put("is_read", "0");
				problem.put("create_time", now());
				problem.put("records", new JSONArray());
				store.insert("problems", problem);
				return "上报成功";
			}
		});
		server.on("ItemInfo/myReport", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject problem : store.rows("problems", "user_id", userId)) {
					if (matches(problem, "project_id", req.get("project_id"))
							&& matches(problem, "project_item_id", req.get("project_item_id"))) {
						rows.add(problem);
					}
				}
				return problemItems(page(rows, req));
			}
		});
		server.on("ItemInfo/delReport", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
				JSONObject problem = store.need("problems", "id", req.need("question_id"));
				if (!userId.equals(problem.getString("user_id"))) {
					throw new StubServer.Fail("只能撤销自己上报的问题");
				}
				if (!"0".equals(problem.getString("status"))) {
					throw new StubServer.Fail("该问题已处理，不能撤销");
				}
				store.table("problems").remove(problem);
				return "撤销成功";
			}
		});
		server.on("Difficulties/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
				String category = req.get("category_id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject problem : store.rows("problems", "1".equals(req.get("type")) ? "user_id" : "handler_id",
						userId)) {
					if (matches(problem, "category_id", category) || matches(problem, "category_two_id", category)) {
						rows.add(problem);
					}
				}
				return problemItems(page(rows, req));
			}
		});
		server.on("Difficulties/feedback", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject problem = handled(store, req);
				JSONObject record = record(req, "feedback");
				record.put("images", urls(store, req.get("images")));
				problem.getJSONArray("records").add(record);
				problem.put("status", "1");
				return "反馈成功";
			}
		});
		server.on("Difficulties/pass_on", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject problem = handled(store, req);
				JSONObject receiver = store.need("users", "user_id", req.need("pass_on_id"));
				if (receiver.getString("user_id").equals(problem.getString("handler_id"))) {
					throw new StubServer.Fail("不能转交给自己");
				}
				JSONObject record = record(req, "pass_on");
				record.put("pass_on_id", receiver.getString("user_id"));
				problem.getJSONArray("records").add(record);
				problem.put("handler_id", receiver.getString("user_id"));
				problem.put("is_read", "0");
				return "转交成功";
			}
		});

		// Meeting summaries, policy conditions and their attachments (files served under /files/).
		server.on("DateInfo/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Object meeting : store.table("meetings")) {
					rows.add((JSONObject) meeting);
				}
				return new JSONArray(new ArrayList<Object>(page(rows, req)));
			}
		});
		server.on("DateInfo/file_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				return attachments(store, req, "meetings", "meeting");
			}
		});
		server.on("Policy/file_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				return attachments(store, req, "conditions", "condition");
			}
		});

		// Policies related to a project node.
		server.on("Projectitem/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject node = node(store, req.need("project_id"), req.need("project_item_id"));
				JSONArray policies = new JSONArray();
				for (JSONObject policy : store.rows("policies", "project_item_id", node.getString("id"))) {
					JSONObject item = new JSONObject(true);
					item.put("id", policy.getString("id"));
					item.put("name", store.need("users", "user_id", policy.getString("user_id"))
							.getString("user_real_name"));
					item.put("title", policy.getString("title"));
					item.put("content", policy.getString("content"));
					item.put("create_time", policy.getString("create_time"));
					item.put("url", policy.getString("url"));
					policies.add(item);
				}
				JSONObject data = new JSONObject(true);
				data.put("add_policy_power", "1".equals(user.getString("add_policy_power")) ? "1" : "0");
				data.put("policy_list", policies);
				return data;
			}
		});
		server.on("ItemInfo/addPolicy", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				if (!"1".equals(user.getString("add_policy_power"))) {
					throw new StubServer.Fail("您没有添加政策的权限");
				}
				JSONObject node = node(store, req.need("project_id"), req.need("item_id"));
				JSONObject policy = new JSONObject(true);
				policy.put("project_id", node.getString("project_id"));
				policy.put("project_item_id", node.getString("id"));
				policy.put("user_id", user.getString("user_id"));
				policy.put("title", req.need("title"));
				policy.put("content", req.need("content"));
				policy.put("url", req.get("url") == null ? "" : req.get("url").trim());
				policy.put("create_time", now());
				store.insert("policies", policy);
				return "添加成功";
			}
		});

		// Account: feedback on the app, and the password (changed with the old one, or reset after SMS verification).
		server.on("FeedBack/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject feedback = new JSONObject(true);
				feedback.put("user_id", store.need("users", "user_id", req.need("user_id")).getString("user_id"));
				feedback.put("content", req.need("content"));
				feedback.put("create_time", now());
				store.insert("feedback", feedback);
				return "反馈成功";
			}
		});
		server.on("Login/password", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user;
				String password;
				if (req.get("user_tel") != null) {
					user = store.row("users", "tel", req.need("user_tel"));
					if (user == null) {
						throw new StubServer.Fail("该手机号未注册");
					}
					password = req.need("user_password");
				} else {
					user = store.need("users", "user_id", req.need("user_id"));
					if (!user.getString("password").equalsIgnoreCase(req.need("old_password"))) {
						throw new StubServer.Fail("原密码错误");
					}
					password = req.need("new_password");
				}
				if (!password.matches("[0-9a-fA-F]{32}")) {
					throw new StubServer.Fail("密码格式错误");
				}
				user.put("password", password.toLowerCase());
				return "密码修改成功";
			}
		});
	}

	/** An approval the signed-in user launched (params user_id, work_id). */
	private static JSONObject launched(Store store, StubServer.Req req) throws StubServer.Fail {
		String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
		JSONObject approval = store.need("approvals", "id", req.need("work_id"));
		if (!userId.equals(approval.getString("user_id"))) {
			throw new StubServer.Fail("这不是您发起的审批");
		}
		return approval;
	}

	/** Title, images, content and approvers of a work status; it then waits for its first approver. */
	private static void fillWorkStatus(Store store, JSONObject approval, StubServer.Req req) throws StubServer.Fail {
		String title = req.need("title");
		String mainImage = req.need("main_img");
		String desc = req.need("desc");
		List<String> approvers = approverIds(store, req.need("approver_ids"));
		approval.put("title", title);
		approval.put("main_img", mainImage);
		approval.put("main_img_url", store.need("files", "id", mainImage).getString("url"));
		approval.put("desc", desc);
		approval.put("desc_img", req.get("desc_img") == null ? "" : req.get("desc_img"));
		approval.put("desc_img_url", urls(store, req.get("desc_img")));
		approval.put("approver_ids", req.get("approver_ids"));
		approval.put("approver_id", approvers.get(0));
		approval.put("status", "0");
		approval.put("is_new", "1");
	}

	private static JSONArray approvalItems(Store store, List<JSONObject> rows) throws StubServer.Fail {
		JSONArray items = new JSONArray();
		for (JSONObject approval : rows) {
			int status = Integer.parseInt(approval.getString("status"));
			JSONObject item = new JSONObject(true);
			item.put("id", approval.getString("id"));
			item.put("title", approval.getString("title"));
			item.put("main_img_url", approval.getString("main_img_url"));
			item.put("reporter", store.need("users", "user_id", approval.getString("user_id")).getString("user_real_name"));
			item.put("status_name", APPROVAL_STATUS_NAMES[status]);
			item.put("approval_status", APPROVAL_STATUS_CODES[status]);
			item.put("create_time", approval.getString("create_time"));
			item.put("is_new", approval.getString("is_new"));
			items.add(item);
		}
		return items;
	}

	/** The user must have the progress-report power. */
	private static JSONObject reporter(Store store, StubServer.Req req) throws StubServer.Fail {
		JSONObject user = store.need("users", "user_id", req.need("user_id"));
		if (!"1".equals(user.getString("progress_report_power"))) {
			throw new StubServer.Fail("您没有进度上报权限");
		}
		return user;
	}

	/** A node (project item) of the given project. */
	private static JSONObject node(Store store, String projectId, String nodeId) throws StubServer.Fail {
		JSONObject node = store.need("nodes", "id", nodeId);
		if (!projectId.equals(node.getString("project_id"))) {
			throw new StubServer.Fail("项目与节点不符");
		}
		return node;
	}

	/** A problem the signed-in user handles (params user_id, id), answered with "advice". */
	private static JSONObject handled(Store store, StubServer.Req req) throws StubServer.Fail {
		String userId = store.need("users", "user_id", req.need("user_id")).getString("user_id");
		JSONObject problem = store.need("problems", "id", req.need("id"));
		if (!userId.equals(problem.getString("handler_id"))) {
			throw new StubServer.Fail("该问题不由您处理");
		}
		if (!"0".equals(problem.getString("status"))) {
			throw new StubServer.Fail("该问题已处理");
		}
		req.need("advice");
		return problem;
	}

	private static JSONObject record(StubServer.Req req, String type) throws StubServer.Fail {
		JSONObject record = new JSONObject(true);
		record.put("user_id", req.need("user_id"));
		record.put("type", type);
		record.put("advice", req.need("advice"));
		record.put("create_time", now());
		return record;
	}

	private static JSONArray problemItems(List<JSONObject> rows) {
		JSONArray items = new JSONArray();
		for (JSONObject problem : rows) {
			JSONObject item = new JSONObject(true);
			item.put("id", problem.getString("id"));
			item.put("question_content", problem.getString("question_content"));
			item.put("create_time", problem.getString("create_time"));
			item.put("question_status", problem.getString("status"));
			item.put("is_read", problem.getString("is_read"));
			items.add(item);
		}
		return items;
	}

	private static JSONArray attachments(Store store, StubServer.Req req, String table, String ownerType)
			throws StubServer.Fail {
		store.need("users", "user_id", req.need("user_id"));
		String ownerId = store.need(table, "id", req.need("id")).getString("id");
		JSONArray files = new JSONArray();
		for (JSONObject attachment : store.rows("attachments", "owner_id", ownerId)) {
			if (ownerType.equals(attachment.getString("owner_type"))) {
				JSONObject file = new JSONObject(true);
				file.put("name", attachment.getString("name"));
				file.put("path", attachment.getString("path"));
				files.add(file);
			}
		}
		return files;
	}

	private static JSONObject contact(JSONObject user) {
		JSONObject contact = new JSONObject(true);
		contact.put("user_id", user.getString("user_id"));
		contact.put("user_name", user.getString("user_real_name"));
		return contact;
	}

	/** Comma-separated user ids, each a known user. */
	private static List<String> approverIds(Store store, String list) throws StubServer.Fail {
		List<String> approvers = ids(list);
		for (String approverId : approvers) {
			store.need("users", "user_id", approverId);
		}
		if (approvers.isEmpty()) {
			throw new StubServer.Fail("请选择审批人");
		}
		return approvers;
	}

	/** The URLs of comma-separated uploaded file ids (table files). */
	private static JSONArray urls(Store store, String fileIds) throws StubServer.Fail {
		JSONArray urls = new JSONArray();
		for (String fileId : ids(fileIds)) {
			urls.add(store.need("files", "id", fileId).getString("url"));
		}
		return urls;
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : (list == null ? "" : list).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** An empty filter matches every row. */
	private static boolean matches(JSONObject row, String field, String value) {
		return value == null || value.trim().isEmpty() || value.trim().equals(row.getString(field));
	}

	/** Newest first, 10 rows a page. */
	private static List<JSONObject> page(List<JSONObject> rows, StubServer.Req req) {
		List<JSONObject> newestFirst = new ArrayList<JSONObject>(rows);
		Collections.reverse(newestFirst);
		int from = Math.min((req.page() - 1) * 10, newestFirst.size());
		return newestFirst.subList(from, Math.min(from + 10, newestFirst.size()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
