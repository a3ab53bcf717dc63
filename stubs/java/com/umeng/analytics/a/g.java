/*
 * Stand-in for the analytics library's record interface, implemented by
 * com/umeng/analytics/a/d.java (d extends n implements g): read from JSON, check, write to JSON.
 */
package com.umeng.analytics.a;

import org.json.JSONException;
import org.json.JSONObject;

public interface g {

    /** Fills the record from the given JSON object. */
    void a(JSONObject jsonObject) throws JSONException;

    /** Whether the record holds all its fields. */
    boolean a();

    /** Writes the record's fields into the given JSON object. */
    void b(JSONObject jsonObject) throws JSONException;
}
