/*
 * Maps classes to SQLite tables by reflection. Every operation first runs createTableIfNotExist,
 * which names the table after the class's simple name, takes public int, boolean and String fields
 * as columns, and makes an @Id field the primary key. findFirst reads one row into a new instance.
 * saveOrUpdate writes every column with REPLACE, so a row with the same key is overwritten. delete
 * removes the rows that match a WhereBuilder. SQL and reflection errors are thrown as DbException.
 * A static instance holds the per-user database that InitInstance opens.
 */
package com.garralin.xhcim.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.xhcim.db.annotation.Id;
import com.garralin.xhcim.db.sqlite.WhereBuilder;
import com.garralin.xhcim.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具: 每个类一张表(表名即类名), 类的简单类型的公有字段为列, @Id 字段为主键
 */
public class DbUtils {
	// 当前登陆用户的数据库
	private static DbUtils instance;
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public static void InitInstance(Context context, int uid) {
		// Example: uid 10001 opens xhc10001.db. INSTANCE() returns null until this has run.
		instance = create(context, "xhc" + uid + ".db");
	}

	public static DbUtils INSTANCE() {
		return instance;
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		try {
			List<Field> fields = createTableIfNotExist(entityType);
			// There is no ORDER BY, so SQLite decides which row comes first.
			Cursor cursor = db.rawQuery("SELECT * FROM " + entityType.getSimpleName() + " LIMIT 1", null);
			try {
				if (!cursor.moveToFirst()) {
					return null;
				}
				// newInstance needs a public no-argument constructor, or it fails with
				// DbException.
				T entity = entityType.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (field.getType() == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (field.getType() == boolean.class) {
						// Booleans come back as integers, so any non-zero value reads as true.
						field.setBoolean(entity, cursor.getInt(index) != 0);
					} else {
						field.setInt(entity, cursor.getInt(index));
					}
				}
				return entity;
			} finally {
				cursor.close();
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			List<Field> fields = createTableIfNotExist(entity.getClass());
			Object[] values = new Object[fields.size()];
			String[] names = new String[values.length];
			String[] marks = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = fields.get(i).get(entity);
				names[i] = fields.get(i).getName();
				marks[i] = "?";
			}
			// Names and values follow the order of getFields, which need not be declaration order.
			// Both arrays are built in one loop, so they stay aligned.
			db.execSQL("REPLACE INTO " + entity.getClass().getSimpleName() + " (" + TextUtils.join(",", names) + ") VALUES (" + TextUtils.join(",", marks) + ")", values);
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		// Everything runs in one transaction. If any entity throws DbException,
		// setTransactionSuccessful is skipped and the whole batch rolls back.
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			createTableIfNotExist(entityType);
			db.execSQL("DELETE FROM " + entityType.getSimpleName() + " WHERE " + whereBuilder.clause, whereBuilder.args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	// 建表, 返回作为列的字段
	private List<Field> createTableIfNotExist(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		List<String> columns = new ArrayList<String>();
		String key = "";
		// getFields also returns public fields inherited from superclasses.
		for (Field field : entityType.getFields()) {
			Class<?> type = field.getType();
			if (type == int.class || type == boolean.class || type == String.class) {
				fields.add(field);
				columns.add(field.getName());
			}
			if (field.isAnnotationPresent(Id.class)) {
				// If several fields carry @Id, the last one seen becomes the key. With none, the
				// table has no key and REPLACE just adds rows.
				key = ", PRIMARY KEY (" + field.getName() + ")";
			}
		}
		// Columns are declared without types, so SQLite stores each value by its own type. An
		// existing table is left as it is, so a field added later has no column.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + entityType.getSimpleName() + " (" + TextUtils.join(",", columns) + key + ")");
		return fields;
	}
}
