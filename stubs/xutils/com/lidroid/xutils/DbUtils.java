// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: keeps beans in SQLite, one table per class, one column per field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A bean's declared, non-static, non-transient fields of plain types (numbers, boolean, String),
 * its superclasses' included, are its columns; the field "id" is the INTEGER primary key, given on save.
 * Values always go to SQLite as bound parameters.
 */
public class DbUtils {

	private static final String ID = "id";
	private static final HashMap<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;
	private final HashSet<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = OPEN.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** Every row of the class's table, or null while the table holds none (the callers test for null). */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		String table = table(entityType);
		List<Field> fields = columns(entityType);
		ArrayList<T> list = new ArrayList<T>();
		try {
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" ORDER BY \"" + ID + "\"", null);
			try {
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (Field field : fields) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0 && !cursor.isNull(index)) {
							field.set(entity, read(cursor, index, field.getType()));
						}
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		// This stub gives null whenever no row was read, even from an existing table; xUtils
		// returns null only when the table does not exist yet, and otherwise a list, empty if no
		// rows match.
		return list.isEmpty() ? null : list;
	}

	public void save(Object entity) throws DbException {
		String table = table(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		Field idField = null;
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				// Only a field named id is the key here; xUtils also takes a field named _id or
				// one marked with its @Id annotation.
				if (ID.equals(field.getName())) {
					idField = field;
					// a number id is made by SQLite on every save, as xUtils does for its auto-increment id
					if (value == null || "".equals(value) || value instanceof Number) {
						continue;
					}
				}
				names.append(names.length() == 0 ? "\"" : ", \"").append(field.getName()).append('"');
				marks.append(marks.length() == 0 ? "?" : ", ?");
				args.add(value);
			}
			String sql = names.length() == 0 ? "INSERT INTO \"" + table + "\" DEFAULT VALUES"
					: "INSERT INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")";
			SQLiteStatement statement = db.compileStatement(sql);
			try {
				for (int i = 0; i < args.size(); i++) {
					DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
				}
				long rowId = statement.executeInsert();
				// The new row id is written back into the entity on every save here; in xUtils
				// plain save leaves the entity as it is, and saveBindingId is the call that sets
				// it.
				if (idField != null) {
					idField.set(entity, read(rowId, idField.getType()));
				}
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes the named columns (all but id when none is named) of the entity to the rows that match. */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		String table = table(entity.getClass());
		List<Field> fields = columns(entity.getClass());
		StringBuilder sets = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		try {
			if (updateColumnNames == null || updateColumnNames.length == 0) {
				for (Field field : fields) {
					if (!ID.equals(field.getName())) {
						sets.append(sets.length() == 0 ? "\"" : ", \"").append(field.getName()).append("\" = ?");
						args.add(field.get(entity));
					}
				}
			} else {
				for (String name : updateColumnNames) {
					Field field = find(fields, name);
					if (field == null) {
						throw new DbException("no column " + name + " in " + table);
					}
					sets.append(sets.length() == 0 ? "\"" : ", \"").append(name).append("\" = ?");
					args.add(field.get(entity));
				}
			}
			if (sets.length() == 0) {
				return;
			}
			String sql = "UPDATE \"" + table + "\" SET " + sets;
			if (whereBuilder != null) {
				sql += " WHERE " + whereBuilder.toSql();
				args.add(whereBuilder.getValue());
			}
			db.execSQL(sql, args.toArray());
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Deletes the entity's row, found by its id. */
	public void delete(Object entity) throws DbException {
		Field idField = find(columns(entity.getClass()), ID);
		if (idField == null) {
			throw new DbException("no id in " + entity.getClass().getName());
		}
		try {
			delete(entity.getClass(), WhereBuilder.b(ID, "=", idField.get(entity)));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		String table = table(entityType);
		try {
			if (whereBuilder == null) {
				db.execSQL("DELETE FROM \"" + table + "\"");
			} else {
				db.execSQL("DELETE FROM \"" + table + "\" WHERE " + whereBuilder.toSql(),
						new Object[] { whereBuilder.getValue() });
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Deletes each entity's row; a null list deletes nothing. */
	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		for (Object entity : entities) {
			delete(entity);
		}
	}

	/** The table of the class, made on first use. */
	private String table(Class<?> entityType) throws DbException {
		String table = entityType.getName().replace('.', '_');
		synchronized (tables) {
			if (tables.contains(table)) {
				return table;
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
					.append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(entityType)) {
				if (!ID.equals(field.getName())) {
					sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
				}
			}
			sql.append(')');
			try {
				db.execSQL(sql.toString());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			tables.add(table);
		}
		return table;
	}

	private static List<Field> columns(Class<?> entityType) {
		ArrayList<Field> fields = new ArrayList<Field>();
		HashSet<String> seen = new HashSet<String>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| sqlType(field.getType()) == null || !seen.add(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field find(List<Field> fields, String name) {
		for (Field field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	/** The SQLite type of a field type, or null for a type that is no column. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return read(cursor.getLong(index), type);
	}

	private static Object read(long value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return (int) value;
		}
		if (type == short.class || type == Short.class) {
			return (short) value;
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) value;
		}
		if (type == boolean.class || type == Boolean.class) {
			return value != 0;
		}
		if (type == String.class) {
			return String.valueOf(value);
		}
		return value;
	}
}
