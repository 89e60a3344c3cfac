/*
 * Stand-in for xUtils 2's Selector: which bean class DbUtils.findAll reads, and an optional
 * WhereBuilder condition.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
