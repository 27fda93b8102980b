// Part of the app server's stand-in (see StubServer): the in-memory store, seeded from one data file; writes change
// it so that later reads show them. Uploaded files are kept in a temporary folder and served under /files/.
package com.draroren.pm.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Store {

	private final File seed;
	private final File fileDir;
	private JSONObject data;

	Store(File seed) throws IOException {
		this.seed = seed;
		this.fileDir = File.createTempFile("stub-files", "");
		fileDir.delete();
		fileDir.mkdirs();
		reset();
	}

	/** Back to the seed data. */
	public synchronized void reset() throws IOException {
		data = JSON.parseObject(new String(StubServer.readAll(new FileInputStream(seed)), StandardCharsets.UTF_8),
				Feature.OrderedField);
	}

	public JSONArray table(String name) {
		JSONArray table = data.getJSONArray(name);
		if (table == null) {
			table = new JSONArray();
			data.put(name, table);
		}
		return table;
	}

	/** The rows of a table whose field equals the value (compared as text). */
	public List<JSONObject> rows(String table, String field, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : table(table)) {
			if (String.valueOf(value).equals(((JSONObject) row).getString(field))) {
				rows.add((JSONObject) row);
			}
		}
		return rows;
	}

	public JSONObject row(String table, String field, Object value) {
		List<JSONObject> rows = rows(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public JSONObject need(String table, String field, Object value) throws StubServer.Fail {
		JSONObject row = row(table, field, value);
		if (row == null) {
			throw new StubServer.Fail("没有这条记录");
		}
		return row;
	}

	/** Adds a row with the next free "id" and returns it. */
	public JSONObject insert(String table, JSONObject row) {
		int max = 0;
		for (Object other : table(table)) {
			max = Math.max(max, ((JSONObject) other).getIntValue("id"));
		}
		row.put("id", String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	public File saveFile(String name, byte[] bytes) throws IOException {
		File file = new File(fileDir, System.nanoTime() + "_" + new File(name).getName());
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	public File file(String name) {
		File file = new File(fileDir, name);
		if (file.isFile()) {
			return file;
		}
		File seeded = new File(seed.getParentFile(), name);
		return seeded.isFile() ? seeded : null;
	}

	public static String url(File file) {
		return "http://api.example/files/" + file.getName();
	}
}
