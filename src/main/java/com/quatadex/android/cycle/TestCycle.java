/*
 * Holds a test cycle's numeric id and name, converts it to and from org.json objects, and acts as
 * a value type through equals and hashCode. Parsing never throws: a null or malformed object
 * becomes the default cycle with id -1 and an empty name, and malformed array entries are dropped.
 * toJson writes the same "id" and "name" keys that fromJson reads.
 */
package com.quatadex.android.cycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCycle implements Serializable {

    private static final long serialVersionUID = 1L;

    int id;
    String name;

    public TestCycle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * When json is null, or "id" or "name" is absent or of the wrong type, this returns the
     * default instead of throwing, so the result is never null.
     */
    public static TestCycle fromJson(JSONObject json) {
        TestCycle testCycle = null;
        if (json == null) testCycle = getDefault();
        else {
            try {
                testCycle = new TestCycle(json.getInt("id"), json.getString("name"));
            } catch (JSONException e) {
                testCycle = getDefault();
            }
        }
        return testCycle;
    }

    /**
     * Always returns a new list, empty for a null array. Entries that fail to parse are skipped,
     * so the list can be shorter than the array, but it keeps the array's order.
     */
    public static List fromJsonArray(JSONArray cyclesArray) {
        List cycles = new ArrayList();
        if (cyclesArray != null) {
            JSONObject cycleObject;
            for (int i = 0; i < cyclesArray.length(); i++) {
                try {
                    cycleObject = cyclesArray.getJSONObject(i);
                    cycles.add(new TestCycle(cycleObject.getInt("id"), cycleObject.getString("name")));
                } catch (JSONException e) {
                }
            }
        }
        return cycles;
    }

    public static TestCycle getDefault() {
        return new TestCycle(-1, "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TestCycle testCycle = (TestCycle) o;

        if (id != testCycle.id)
            return false;
        if (name != null ? !name.equals(testCycle.name) : testCycle.name != null)
            return false;

        return true;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Example: id 5 with a null name hashes to 31*5+0 = 155. The setters change both inputs,
        // so a cycle mutated while used as a HashSet or HashMap key is no longer found.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * JSONObject.put removes a key whose value is null, so a null name writes no "name" key, and
     * fromJson would then return the default.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("name", getName());
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return "TestCycle [id=" + id + ", name=" + name + "]";
    }


}
