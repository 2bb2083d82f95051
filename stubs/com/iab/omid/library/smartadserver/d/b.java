/*
 * Stand-in for the OMID library's JSON comparison (com.iab.omid.library.smartadserver): whether
 * two states hold the same keys and values, key order aside. Names as the callers write them.
 */
package com.iab.omid.library.smartadserver.d;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Compares two JSON values recursively: objects by matching keys and values in any key order,
 * arrays element by element, and numbers by their double values.
 */
public class b {

	public static boolean b(JSONObject first, JSONObject second) {
		return same(first, second);
	}

	private static boolean same(Object first, Object second) {
		if (first instanceof JSONObject && second instanceof JSONObject) {
			JSONObject one = (JSONObject) first, other = (JSONObject) second;
			if (one.length() != other.length()) {
				return false;
			}
			for (Iterator<String> keys = one.keys(); keys.hasNext(); ) {
				String key = keys.next();
				if (!other.has(key) || !same(one.opt(key), other.opt(key))) {
					return false;
				}
			}
			return true;
		}
		if (first instanceof JSONArray && second instanceof JSONArray) {
			JSONArray one = (JSONArray) first, other = (JSONArray) second;
			if (one.length() != other.length()) {
				return false;
			}
			for (int i = 0; i < one.length(); i++) {
				if (!same(one.opt(i), other.opt(i))) {
					return false;
				}
			}
			return true;
		}
		if (first instanceof Number && second instanceof Number) {
			return ((Number) first).doubleValue() == ((Number) second).doubleValue();
		}
		return first == null ? second == null : first.equals(second);
	}
}
