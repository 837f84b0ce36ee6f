/*
 * Checked wrapper that DbUtils throws around SQL and reflection failures.
 */
package com.garralin.xhcim.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
