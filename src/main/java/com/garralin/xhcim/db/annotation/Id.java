package com.garralin.xhcim.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 表的主键
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
