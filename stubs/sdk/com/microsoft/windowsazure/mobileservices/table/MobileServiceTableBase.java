// Stand-in for the mobile-service SDK's table base (not served): rows kept in memory per entity class, callbacks on the main thread.
package com.microsoft.windowsazure.mobileservices.table;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MobileServiceTableBase {

	/** Rows of every table of the process, by entity class name; also the lock of all tables. */
	static final Map<String, List<Object>> TABLES = new HashMap<String, List<Object>>();
	/** The last Integer id given, by table; ids are never reused. */
	static final Map<String, Integer> LAST_IDS = new HashMap<String, Integer>();

	final String mName;

	MobileServiceTableBase(String name) {
		mName = name;
		synchronized (TABLES) {
			if (!TABLES.containsKey(name))
				TABLES.put(name, new ArrayList<Object>());
		}
	}

	/** Removes the row with that id; an unknown id is an error passed to the callback. */
	public void delete(Object id, final TableDeleteCallback callback) {
		Exception error = new IllegalArgumentException("No row with id " + id + " in " + mName);
		try {
			synchronized (TABLES) {
				for (Iterator<Object> rows = TABLES.get(mName).iterator(); rows.hasNext(); ) {
					if (id != null && id.equals(value(rows.next(), "id"))) {
						rows.remove();
						error = null;
						break;
					}
				}
			}
		} catch (Exception e) {
			error = e;
		}
		final Exception exception = error;
		post(new Runnable() {
			public void run() {
				callback.onCompleted(exception, null);
			}
		});
	}

	static Field field(Object entity, String name) throws NoSuchFieldException {
		Field field = entity.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object value(Object entity, String name) throws ReflectiveOperationException {
		return field(entity, name).get(entity);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
