// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: one "column op value" condition, the value bound as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	private final String column;
	private final String op;
	private final Object value;

	private WhereBuilder(String column, String op, Object value) {
		this.column = column;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	/** The condition with a "?" in place of the value. */
	public String toSql() {
		// A null value binds as a parameter here and matches nothing; xUtils writes IS NULL for
		// it.
		return "\"" + column + "\" " + op + " ?";
	}

	public Object getValue() {
		return value;
	}
}
