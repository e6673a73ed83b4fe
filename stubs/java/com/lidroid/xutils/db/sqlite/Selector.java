/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls:
 * a SELECT on one entity's table with an optional condition, offset and limit.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private int offset;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	/** The clause after the table name: WHERE, LIMIT and OFFSET. */
	public String toSqlTail() {
		return (where == null ? "" : " WHERE " + where.toSql()) + " LIMIT " + limit + " OFFSET " + offset;
	}
}
