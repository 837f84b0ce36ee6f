/*
 * Holds one SQL condition whose value is bound as a parameter; DbUtils.delete puts clause after
 * WHERE and passes args.
 */
package com.garralin.xhcim.db.sqlite;

/**
 * 查询条件, 值作为参数绑定
 */
public class WhereBuilder {
	public final String clause;
	public final Object[] args;

	private WhereBuilder(String clause, Object[] args) {
		this.clause = clause;
		this.args = args;
	}

	public static WhereBuilder b(String column, String op, Object value) {
		// Example: b("uid", "=", 8) gives clause "uid = ?" and args {8}.
		return new WhereBuilder(column + " " + op + " ?", new Object[] { value });
	}
}
