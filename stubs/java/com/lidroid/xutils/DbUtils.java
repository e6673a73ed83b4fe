/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls.
 * Stores objects in SQLite: a class's table is its @Table name, its columns the @Id field (an
 * auto-increment key) and the @Column fields. Values are bound as parameters; execQuery runs the
 * given SQL as it is. One open database per file.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;

	private DbUtils(File file) {
		file.getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public static synchronized DbUtils create(Context context, String dbDir, String dbName) {
		File file = new File(dbDir, dbName);
		DbUtils dbUtils = OPEN.get(file.getAbsolutePath());
		// A database file deleted behind our back (the guide empties the folder) is opened anew.
		if (dbUtils == null || !file.exists()) {
			if (dbUtils != null) {
				dbUtils.db.close();
			}
			dbUtils = new DbUtils(file);
			OPEN.put(file.getAbsolutePath(), dbUtils);
		}
		return dbUtils;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (");
		Field id = idField(entityType);
		sql.append('"').append(id.getName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> column : columns(entityType).entrySet()) {
			Class<?> type = column.getValue().getType();
			String sqlType = type == String.class ? "TEXT"
					: type == float.class || type == double.class ? "REAL" : "INTEGER";
			sql.append(", \"").append(column.getKey()).append("\" ").append(sqlType);
		}
		exec(sql.append(')').toString());
	}

	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			long rowId = db.insertOrThrow('"' + tableName(entity.getClass()) + '"', null,
					values(entity, columns(entity.getClass()).keySet()));
			Field id = idField(entity.getClass());
			if (id.getType() == int.class) {
				id.setInt(entity, (int) rowId);
			} else {
				id.setLong(entity, rowId);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			save(entity);
		}
	}

	public void update(Object entity, String... columnNames) throws DbException {
		try {
			Field id = idField(entity.getClass());
			update(entity, WhereBuilder.b(id.getName(), "=", id.get(entity)), columnNames);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity, WhereBuilder where, String... columnNames) throws DbException {
		if (!tableExists(entity.getClass())) {
			return;
		}
		List<String> names = new ArrayList<String>(Arrays.asList(columnNames));
		names.retainAll(columns(entity.getClass()).keySet());
		try {
			db.update('"' + tableName(entity.getClass()) + '"', values(entity, names), where.toSql(),
					where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		if (tableExists(entityType)) {
			try {
				db.delete('"' + tableName(entityType) + '"', where.toSql(), where.getArgs());
			} catch (Exception e) {
				throw new DbException(e);
			}
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (tableExists(entityType)) {
			exec("DELETE FROM \"" + tableName(entityType) + "\"");
		}
	}

	public void execQuery(String sql) throws DbException {
		exec(sql);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		WhereBuilder where = selector.getWhere();
		List<T> result = new ArrayList<T>();
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName(type) + "\"" + selector.toSqlTail(),
					where == null ? null : where.getArgs());
			try {
				Constructor<T> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Map<String, Field> fields = columns(type);
				fields.put(idField(type).getName(), idField(type));
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (Map.Entry<String, Field> column : fields.entrySet()) {
						read(cursor, cursor.getColumnIndex(column.getKey()), column.getValue(), entity);
					}
					result.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> all = findAll(selector.limit(1));
		return all == null || all.isEmpty() ? null : all.get(0);
	}

	private void exec(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> entityType) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(entityType) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private static String tableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		return table == null ? entityType.getSimpleName() : table.name();
	}

	private static Field idField(Class<?> entityType) {
		for (Field field : entityType.getDeclaredFields()) {
			if (field.isAnnotationPresent(Id.class)) {
				field.setAccessible(true);
				return field;
			}
		}
		throw new IllegalArgumentException(entityType + " has no @Id");
	}

	private static Map<String, Field> columns(Class<?> entityType) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Field field : entityType.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				field.setAccessible(true);
				columns.put(column.column(), field);
			}
		}
		return columns;
	}

	private static ContentValues values(Object entity, Iterable<String> names) throws IllegalAccessException {
		Map<String, Field> columns = columns(entity.getClass());
		ContentValues values = new ContentValues();
		for (String name : names) {
			Object value = columns.get(name).get(entity);
			if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else {
				values.put(name, value == null ? null : String.valueOf(value));
			}
		}
		return values;
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		Class<?> type = field.getType();
		if (type == int.class) {
			field.setInt(entity, cursor.getInt(index));
		} else if (type == long.class) {
			field.setLong(entity, cursor.getLong(index));
		} else if (type == boolean.class) {
			field.setBoolean(entity, cursor.getInt(index) != 0);
		} else if (type == float.class) {
			field.setFloat(entity, cursor.getFloat(index));
		} else if (type == double.class) {
			field.setDouble(entity, cursor.getDouble(index));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}
}
