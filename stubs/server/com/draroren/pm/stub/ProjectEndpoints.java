// Part of the app server's stand-in (see StubServer): projects, categories, progress, statistics and funds.
// Tables: categories (parent_id "0" = first level), projects (category_id / category_two_id, status text 推进中 / 已完成,
// finish "1" = completed, legal_person_id = the user the project is entrusted to, latitude / longitude), collections
// (user_id follows project_id), progress (a project's latest progress: project_id, project_item_id, user_id,
// remark_info, create_time, read_by = user ids; read together with the progress_reports ItemInfo/updateTopItem adds),
// node_history (see NodeEndpoints), levy_types (land "1": its area is land, 占地面积) and levies (a project's expropriation
// totals per object type: all_home_num / all_area in total, home_num / area done so far), banks and fund_records
// (project_id, bank_id, income, pay, remark, create_time).
// Lists are paged by 10 (all rows when no page is sent) and answer status 0 "暂无数据" when a page is empty.
package com.draroren.pm.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ProjectEndpoints {

	static final int PAGE_SIZE = 10;

	static void register(final StubServer server) {
		final Store store = server.store;
		StubServer.Endpoint home = new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				int goodNews = 0;
				int abnormalNews = 0;
				for (Object node : store.table("nodes")) {
					goodNews += "1".equals(((JSONObject) node).getString("good_news")) ? 1 : 0;
					String level = ((JSONObject) node).getString("question_level");
					abnormalNews += "1".equals(level) || "2".equals(level) || "3".equals(level) ? 1 : 0;
				}
				JSONObject data = new JSONObject(true);
				data.put("good_news", String.valueOf(goodNews));
				data.put("abnormal_news", String.valueOf(abnormalNews));
				data.put("good_news_power", user.getString("good_news_power"));
				data.put("abnormal_news_power", user.getString("abnormal_news_power"));
				data.put("category", categories(store, "0"));
				return data;
			}
		};
		server.on("Index/index", home);
		StubServer.Endpoint firstLevel = new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				return categories(store, "0");
			}
		};
		server.on("DataCount/two_classify", firstLevel);
		server.on("Projectitem/category_one", firstLevel);
		server.on("DataCount/two_classify_data", firstLevel);
		server.on("EntryInfo/category", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONArray children = categories(store, req.need("category_id"));
				if (children.isEmpty()) {
					throw new StubServer.Fail("暂无分类");
				}
				return children;
			}
		});
		server.on("EntryInfo/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				return page(req, projectRows(store, req, null));
			}
		});
		server.on("LegalPerson/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				return page(req, projectRows(store, req, user.getString("user_id")));
			}
		});
		server.on("Projectitem/finish_project", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String category = req.get("category_id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject project : store.rows("projects", "finish", "1")) {
					if (isAll(category) || category.equals(project.getString("category_id"))) {
						JSONObject row = new JSONObject(true);
						row.put("project_id", project.getString("id"));
						row.put("title", project.getString("name"));
						row.put("start_time", project.getString("start_time"));
						row.put("end_time", project.getString("end_time"));
						rows.add(row);
					}
				}
				String sort = req.get("sort");
				if ("0".equals(sort) || "1".equals(sort)) {
					Comparator<JSONObject> byStart = new Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return a.getString("start_time").compareTo(b.getString("start_time"));
						}
					};
					Collections.sort(rows, "1".equals(sort) ? byStart : Collections.reverseOrder(byStart));
				}
				return page(req, rows);
			}
		});
		server.on("Legend/index", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String title = req.get("title") == null ? "" : req.get("title").trim();
				JSONArray legends = new JSONArray();
				for (Object each : store.table("projects")) {
					JSONObject project = (JSONObject) each;
					if (project.getString("name").contains(title)) {
						JSONObject legend = new JSONObject(true);
						legend.put("id", project.getString("id"));
						legend.put("title", project.getString("name"));
						legend.put("latitude", project.getString("latitude"));
						legend.put("longitude", project.getString("longitude"));
						legends.add(legend);
					}
				}
				if (legends.isEmpty()) {
					throw new StubServer.Fail("没有找到相关项目");
				}
				return legends;
			}
		});
		server.on("Collection/check_collection", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject project = store.need("projects", "id", req.need("project_id"));
				JSONObject data = new JSONObject();
				// "0": the user follows the project, "1": not.
				data.put("check_collection", collection(store, user, project) != null ? "0" : "1");
				return data;
			}
		});
		server.on("Collection/add", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject project = store.need("projects", "id", req.need("project_id"));
				if (collection(store, user, project) != null) {
					throw new StubServer.Fail("您已关注该项目");
				}
				JSONObject row = new JSONObject(true);
				row.put("user_id", user.getString("user_id"));
				row.put("project_id", project.getString("id"));
				store.insert("collections", row);
				return "关注成功";
			}
		});
		server.on("Collection/del", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				JSONObject row = collection(store, user, store.need("projects", "id", req.need("project_id")));
				if (row == null) {
					throw new StubServer.Fail("您未关注该项目");
				}
				store.table("collections").remove(row);
				return "已取消关注";
			}
		});
		server.on("Collection/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject followed : store.rows("collections", "user_id", user.getString("user_id"))) {
					JSONObject project = store.need("projects", "id", followed.getString("project_id"));
					JSONObject row = new JSONObject(true);
					row.put("id", project.getString("id"));
					row.put("title", project.getString("name"));
					row.put("start_time", project.getString("start_time"));
					row.put("end_time", project.getString("end_time"));
					rows.add(row);
				}
				return page(req, rows);
			}
		});
		server.on("Projectitem/question", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONObject project = store.need("projects", "id", req.need("project_id"));
				// The project's abnormal nodes grouped by their question level.
				String[] levels = {"1", "非常重要", "2", "重要", "3", "一般重要"};
				JSONArray groups = new JSONArray();
				for (int i = 0; i < levels.length; i += 2) {
					JSONArray children = new JSONArray();
					for (JSONObject node : store.rows("nodes", "project_id", project.getString("id"))) {
						if (levels[i].equals(node.getString("question_level"))) {
							JSONObject child = new JSONObject(true);
							child.put("id", node.getString("id"));
							child.put("title", node.getString("title"));
							child.put("name", node.getString("project_manager"));
							child.put("tel", node.getString("tel"));
							child.put("question_level", node.getString("question_level"));
							child.put("question_content", join(node.getJSONArray("question_content")));
							children.add(child);
						}
					}
					if (!children.isEmpty()) {
						JSONObject group = new JSONObject(true);
						group.put("id", levels[i]);
						group.put("title", levels[i + 1]);
						group.put("child", children);
						groups.add(group);
					}
				}
				if (groups.isEmpty()) {
					throw new StubServer.Fail("暂无问题");
				}
				return groups;
			}
		});
		server.on("History/project_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				return page(req, history(store, progress(store), projectId, req.get("project_item_id")));
			}
		});
		server.on("History/item_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONObject node = store.need("nodes", "id", req.need("project_item_id"));
				return page(req, history(store, store.table("node_history").toJavaList(JSONObject.class), node.getString("project_id"),
						node.getString("id")));
			}
		});
		server.on("NewProgress/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				JSONObject user = store.need("users", "user_id", req.need("user_id"));
				String category = req.get("category_id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				List<JSONObject> updates = progress(store);
				for (int i = updates.size() - 1; i >= 0; i--) {
					JSONObject progress = updates.get(i);
					JSONObject project = store.need("projects", "id", progress.getString("project_id"));
					if (isAll(category) || category.equals(project.getString("category_id"))) {
						JSONObject row = new JSONObject(true);
						row.put("new_progress_id", progress.getString("id"));
						row.put("project_id", project.getString("id"));
						row.put("project_name", project.getString("name"));
						row.put("item_name", store.need("nodes", "id", progress.getString("project_item_id")).getString("title"));
						row.put("remark_info", progress.getString("remark_info"));
						JSONArray readBy = progress.getJSONArray("read_by");
						row.put("is_read", readBy != null && readBy.contains(user.getString("user_id")) ? "1" : "0");
						rows.add(row);
					}
				}
				return page(req, rows);
			}
		});
		registerLevies(server, store);
		registerFunds(server, store);
		server.on("Contacts/search", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String name = req.need("name");
				JSONArray found = new JSONArray();
				for (Object each : store.table("users")) {
					JSONObject user = (JSONObject) each;
					if (user.getString("user_real_name").contains(name) || user.getString("tel").contains(name)) {
						JSONObject contact = new JSONObject(true);
						contact.put("department_id", user.getString("department_id"));
						contact.put("department_name", user.getString("department_name"));
						contact.put("user_id", user.getString("user_id"));
						contact.put("user_name", user.getString("user_real_name"));
						contact.put("tel", user.getString("tel"));
						found.add(contact);
					}
				}
				if (found.isEmpty()) {
					throw new StubServer.Fail("没有找到联系人");
				}
				return found;
			}
		});
	}

	/** Expropriation statistics: the projects that have levies, their totals per object type, adding and editing. */
	private static void registerLevies(final StubServer server, final Store store) {
		server.on("DataCount/lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String category = req.get("category_id");
				String name = req.get("name");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Object each : store.table("projects")) {
					JSONObject project = (JSONObject) each;
					if (store.row("levies", "project_id", project.getString("id")) != null
							&& (isAll(category) || category.equals(project.getString("category_id")))
							&& (name == null || project.getString("name").contains(name.trim()))) {
						JSONObject row = new JSONObject(true);
						row.put("id", project.getString("id"));
						row.put("title", project.getString("name"));
						rows.add(row);
					}
				}
				return page(req, rows);
			}
		});
		server.on("DataCount/levy_count", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONObject project = store.need("projects", "id", req.need("project_id"));
				List<JSONObject> levies = store.rows("levies", "project_id", project.getString("id"));
				if (levies.isEmpty()) {
					throw new StubServer.Fail("暂无征收数据");
				}
				JSONArray summaries = new JSONArray();
				summaries.add(levySummary(store, levies, "征收总量", "all_home_num", "all_area"));
				summaries.add(levySummary(store, levies, "累计完成量", "home_num", "area"));
				return summaries;
			}
		});
		server.on("DataCount/data_change_power", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				needChangePower(store, req);
				return "有修改权限";
			}
		});
		server.on("DataCount/levy_list", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				JSONArray types = new JSONArray();
				for (Object type : store.table("levy_types")) {
					if (levy(store, projectId, ((JSONObject) type).getString("id")) == null) {
						types.add(type);
					}
				}
				return types;
			}
		});
		server.on("DataCount/edit_data", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				needChangePower(store, req);
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				String levyId = store.need("levy_types", "id", req.need("levy_id")).getString("id");
				if (levy(store, projectId, levyId) != null) {
					throw new StubServer.Fail("该征收对象类型已添加");
				}
				JSONObject levy = new JSONObject(true);
				levy.put("project_id", projectId);
				levy.put("levy_id", levyId);
				for (String field : new String[] {"all_home_num", "all_area", "home_num", "area"}) {
					levy.put(field, number(req.need(field)));
				}
				store.insert("levies", levy);
				return "添加成功";
			}
		});
		server.on("DataCount/change_data", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				JSONObject project = store.need("projects", "id", req.need("project_id"));
				String[] fields = levyFields(req);
				JSONArray items = new JSONArray();
				for (JSONObject levy : store.rows("levies", "project_id", project.getString("id"))) {
					JSONObject item = new JSONObject(true);
					item.put("levy_id", levy.getString("levy_id"));
					item.put("levy_name", store.need("levy_types", "id", levy.getString("levy_id")).getString("name"));
					item.put("home_amount", levy.getString(fields[0]));
					item.put("area", levy.getString(fields[1]));
					items.add(item);
				}
				return items;
			}
		});
		server.on("DataCount/data_change_edit", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				needChangePower(store, req);
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				String[] fields = levyFields(req);
				JSONArray changes;
				try {
					changes = JSON.parseArray(req.need("lists"));
				} catch (RuntimeException e) {
					throw new StubServer.Fail("参数 lists 格式错误");
				}
				for (Object each : changes) {
					JSONObject change = (JSONObject) each;
					JSONObject levy = levy(store, projectId, change.getString("levy_id"));
					if (levy == null) {
						throw new StubServer.Fail("没有这条记录");
					}
					levy.put(fields[0], number(change.getString("home_num")));
					levy.put(fields[1], number(change.getString("area")));
				}
				return "修改成功";
			}
		});
	}

	/** Fund statistics per project, per bank of a project, per year of a bank, and a bank's records. */
	private static void registerFunds(final StubServer server, final Store store) {
		server.on("FundStatistics/project_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String name = req.get("name");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Object each : store.table("projects")) {
					JSONObject project = (JSONObject) each;
					List<JSONObject> records = store.rows("fund_records", "project_id", project.getString("id"));
					if (!records.isEmpty() && (name == null || project.getString("name").contains(name.trim()))) {
						rows.add(totals(project.getString("id"), project.getString("name"), records));
					}
				}
				return page(req, rows);
			}
		});
		server.on("FundStatistics/bank_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Object each : store.table("banks")) {
					JSONObject bank = (JSONObject) each;
					List<JSONObject> records = fundRecords(store, projectId, bank.getString("id"));
					if (!records.isEmpty()) {
						rows.add(totals(bank.getString("id"), bank.getString("name"), records));
					}
				}
				return page(req, rows);
			}
		});
		server.on("FundStatistics/bank_year", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				JSONObject bank = store.need("banks", "id", req.need("bank_id"));
				Map<String, List<JSONObject>> years = new TreeMap<String, List<JSONObject>>(Collections.reverseOrder());
				for (JSONObject record : fundRecords(store, projectId, bank.getString("id"))) {
					String year = record.getString("create_time").substring(0, 4);
					if (!years.containsKey(year)) {
						years.put(year, new ArrayList<JSONObject>());
					}
					years.get(year).add(record);
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Map.Entry<String, List<JSONObject>> year : years.entrySet()) {
					JSONObject row = totals(bank.getString("id"), bank.getString("name"), year.getValue());
					row.put("year", year.getKey() + "年");
					rows.add(row);
				}
				return page(req, rows);
			}
		});
		server.on("FundStatistics/bank_detail_lists", new StubServer.Endpoint() {
			public Object handle(StubServer.Req req) throws StubServer.Fail {
				store.need("users", "user_id", req.need("user_id"));
				String projectId = store.need("projects", "id", req.need("project_id")).getString("id");
				String bankId = store.need("banks", "id", req.need("bank_id")).getString("id");
				return page(req, fundRecords(store, projectId, bankId));
			}
		});
	}

	private static JSONArray categories(Store store, String parentId) {
		JSONArray categories = new JSONArray();
		for (JSONObject category : store.rows("categories", "parent_id", parentId)) {
			JSONObject row = new JSONObject(true);
			for (String field : new String[] {"id", "name", "color", "icon"}) {
				row.put(field, category.getString(field));
			}
			categories.add(row);
		}
		return categories;
	}

	/** Projects of the category (and second-level category) sent, whose name holds the "name" sent, of one legal person or all. */
	private static List<JSONObject> projectRows(Store store, StubServer.Req req, String legalPersonId) {
		String category = req.get("category_id");
		String categoryTwo = req.get("category_two_id");
		String name = req.get("name");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object each : store.table("projects")) {
			JSONObject project = (JSONObject) each;
			if ((isAll(category) || category.equals(project.getString("category_id")))
					&& (isAll(categoryTwo) || categoryTwo.equals(project.getString("category_two_id")))
					&& (name == null || project.getString("name").contains(name.trim()))
					&& (legalPersonId == null || legalPersonId.equals(project.getString("legal_person_id")))) {
				JSONObject row = new JSONObject(true);
				row.put("id", project.getString("id"));
				row.put("name", project.getString("name"));
				row.put("status", project.getString("status"));
				rows.add(row);
			}
		}
		return rows;
	}

	/** No id sent (nothing, empty, "0" or the "null" the app sends for a missing value): no filter. */
	private static boolean isAll(String id) {
		return id == null || id.isEmpty() || "0".equals(id) || "null".equals(id);
	}

	/** The page the request asks for (10 rows each), all rows when it sends no page; an empty page answers status 0. */
	static JSONArray page(StubServer.Req req, List<JSONObject> rows) throws StubServer.Fail {
		int from = (req.page() - 1) * PAGE_SIZE;
		int size = req.get("page") == null ? rows.size() : PAGE_SIZE;
		if (from < 0 || from >= rows.size()) {
			throw new StubServer.Fail(from == 0 ? "暂无数据" : "没有更多数据了");
		}
		return new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	private static JSONObject collection(Store store, JSONObject user, JSONObject project) {
		for (JSONObject row : store.rows("collections", "user_id", user.getString("user_id"))) {
			if (project.getString("id").equals(row.getString("project_id"))) {
				return row;
			}
		}
		return null;
	}

	private static String join(JSONArray texts) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; texts != null && i < texts.size(); i++) {
			joined.append(i > 0 ? "；" : "").append(texts.getString(i));
		}
		return joined.toString();
	}

	/** Latest-progress rows, oldest first: the seeded ones and those ItemInfo/updateTopItem adds (ids "r" + id). */
	private static List<JSONObject> progress(Store store) {
		List<JSONObject> rows = store.table("progress").toJavaList(JSONObject.class);
		for (Object each : store.table("progress_reports")) {
			JSONObject row = (JSONObject) ((JSONObject) each).clone();
			row.put("id", "r" + row.getString("id"));
			rows.add(row);
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getString("create_time").compareTo(b.getString("create_time"));
			}
		});
		return rows;
	}

	/** Update history rows of a project (or of one node when nodeId is sent), newest first. */
	private static List<JSONObject> history(Store store, List<JSONObject> updates, String projectId, String nodeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = updates.size() - 1; i >= 0; i--) {
			JSONObject update = updates.get(i);
			if (projectId.equals(update.getString("project_id"))
					&& (isAll(nodeId) || nodeId.equals(update.getString("project_item_id")))) {
				JSONObject writer = store.row("users", "user_id", update.getString("user_id"));
				JSONObject row = new JSONObject(true);
				row.put("user_real_name", writer == null ? "" : writer.getString("user_real_name"));
				row.put("tel", writer == null ? "" : writer.getString("tel"));
				row.put("create_time", update.getString("create_time"));
				row.put("remark_info", update.getString("remark_info"));
				rows.add(row);
			}
		}
		return rows;
	}

	private static JSONObject levy(Store store, String projectId, String levyId) {
		for (JSONObject levy : store.rows("levies", "project_id", projectId)) {
			if (levy.getString("levy_id").equals(levyId)) {
				return levy;
			}
		}
		return null;
	}

	private static JSONObject levySummary(Store store, List<JSONObject> levies, String title, String homeField,
			String areaField) {
		BigDecimal area = BigDecimal.ZERO;
		BigDecimal landArea = null;
		JSONArray detail = new JSONArray();
		for (JSONObject levy : levies) {
			BigDecimal levyArea = new BigDecimal(levy.getString(areaField));
			area = area.add(levyArea);
			JSONObject type = store.row("levy_types", "id", levy.getString("levy_id"));
			if ("1".equals(type.getString("land"))) {
				landArea = (landArea == null ? BigDecimal.ZERO : landArea).add(levyArea);
			}
			JSONObject item = new JSONObject(true);
			item.put("levy_id", levy.getString("levy_id"));
			item.put("levy_name", type.getString("name"));
			item.put("home_num", levy.getString(homeField) + "户");
			item.put("name", "面积");
			item.put("area", levy.getString(areaField) + "㎡");
			detail.add(item);
		}
		JSONObject summary = new JSONObject(true);
		summary.put("title", title);
		summary.put("area_sum", "合计面积：" + area.toPlainString() + "㎡");
		summary.put("floor_area", landArea == null ? "" : "占地面积：" + landArea.toPlainString() + "㎡");
		summary.put("detail", detail);
		return summary;
	}

	/** The levy fields the "type" sent names: 1 the totals, 2 what is done so far. */
	private static String[] levyFields(StubServer.Req req) throws StubServer.Fail {
		String type = req.need("type");
		if ("1".equals(type)) {
			return new String[] {"all_home_num", "all_area"};
		} else if ("2".equals(type)) {
			return new String[] {"home_num", "area"};
		}
		throw new StubServer.Fail("参数 type 错误");
	}

	private static void needChangePower(Store store, StubServer.Req req) throws StubServer.Fail {
		if (!"1".equals(store.need("users", "user_id", req.need("user_id")).getString("data_change_power"))) {
			throw new StubServer.Fail("您没有修改征收数据的权限");
		}
	}

	/** A non-negative number as plain text ("120.0" gives "120"). */
	private static String number(String text) throws StubServer.Fail {
		try {
			BigDecimal number = new BigDecimal(text.trim());
			if (number.signum() < 0) {
				throw new NumberFormatException();
			}
			return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
		} catch (RuntimeException e) {
			throw new StubServer.Fail("请输入正确的数字");
		}
	}

	private static List<JSONObject> fundRecords(Store store, String projectId, String bankId) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject record : store.rows("fund_records", "project_id", projectId)) {
			if (record.getString("bank_id").equals(bankId)) {
				records.add(record);
			}
		}
		return records;
	}

	private static JSONObject totals(String id, String name, List<JSONObject> records) {
		BigDecimal income = BigDecimal.ZERO;
		BigDecimal pay = BigDecimal.ZERO;
		for (JSONObject record : records) {
			income = income.add(new BigDecimal(record.getString("income")));
			pay = pay.add(new BigDecimal(record.getString("pay")));
		}
		JSONObject row = new JSONObject(true);
		row.put("id", id);
		row.put("name", name);
		row.put("income_count", income.toPlainString());
		row.put("pay_count", pay.toPlainString());
		row.put("balance", income.subtract(pay).toPlainString());
		return row;
	}
}
