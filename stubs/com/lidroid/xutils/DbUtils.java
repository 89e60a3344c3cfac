/*
 * Stand-in for xUtils 2's DbUtils: keeps beans in a real SQLite database ("xUtils.db", as
 * xUtils names it). One table per bean class, named after the class ("com_x_Bean"), with a column
 * per field (found by reflection; static and transient fields left out). A field "id" of type
 * int/long is the auto-increment key and is set after save. Values go to SQLite as parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final Map<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		String dbName = "xUtils.db";
		Context app = context.getApplicationContext();
		String key = app.getDatabasePath(dbName).getAbsolutePath();
		DbUtils dao = daoMap.get(key);
		if (dao == null || !dao.database.isOpen()) {
			dao = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			daoMap.put(key, dao);
		}
		return dao;
	}

	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			createTableIfNotExist(type);
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(type)) {
				Object value = f.get(entity);
				if (isAutoId(f) && (value == null || ((Number) value).longValue() == 0)) {
					// left to SQLite, set on the bean below
					idField = f;
					continue;
				}
				put(values, f.getName(), value);
			}
			long rowId = database.insertOrThrow(tableName(type), null, values);
			if (idField != null) {
				if (idField.getType() == int.class || idField.getType() == Integer.class) {
					idField.set(entity, (int) rowId);
				} else {
					idField.set(entity, rowId);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		if (!tableIsExist(type)) {
			return null;
		}
		WhereBuilder where = selector.getWhereBuilder();
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.query(tableName(type), null, where == null ? null : where.toSql(),
					where == null ? null : where.getArgs(), null, null, null);
			List<Field> fields = columns(type);
			while (cursor.moveToNext()) {
				Constructor<T> ctor = type.getDeclaredConstructor();
				ctor.setAccessible(true);
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						f.set(entity, read(cursor, index, f.getType()));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		try {
			database.delete(tableName(entityType),
					whereBuilder == null ? null : whereBuilder.toSql(),
					whereBuilder == null ? null : whereBuilder.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableIsExist(Class<?> type) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(type) });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void createTableIfNotExist(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(type)).append("\" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			if (isAutoId(f)) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/** The fields stored: every non-static, non-transient field of a supported type. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static boolean isAutoId(Field f) {
		Class<?> t = f.getType();
		return ("id".equals(f.getName()) || "_id".equals(f.getName()))
				&& (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof String) {
			values.put(key, (String) value);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(key, ((Number) value).doubleValue());
		} else {
			values.put(key, ((Number) value).longValue());
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}
}
