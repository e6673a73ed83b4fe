/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls:
 * one condition "column op ?" ("=" or "in"), its values bound as parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final String sql;
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder(String column, String op, Object value) {
		if ("in".equalsIgnoreCase(op)) {
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < Array.getLength(value); i++) {
				marks.append(i == 0 ? "?" : ", ?");
				args.add(toArg(Array.get(value, i)));
			}
			sql = "\"" + column + "\" IN (" + marks + ")";
		} else {
			sql = "\"" + column + "\" " + op + " ?";
			args.add(toArg(value));
		}
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		return String.valueOf(value);
	}

	public String toSql() {
		return sql;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
