/*
 * Stand-in for xUtils 2's WhereBuilder: one "column op ?" condition for DbUtils; the value goes
 * to SQLite as a bound parameter (a null value is matched with IS NULL, as xUtils does).
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	private final String columnName;
	private final String op;
	private final Object value;

	private WhereBuilder(String columnName, String op, Object value) {
		this.columnName = columnName;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	/** The SQL text, "runId = ?"; a null value is matched with IS NULL / IS NOT NULL. */
	public String toSql() {
		String column = "\"" + columnName + "\"";
		if (value == null) {
			return column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		}
		return column + " " + op + " ?";
	}

	public String[] getArgs() {
		return value == null ? new String[0] : new String[] { String.valueOf(value) };
	}
}
