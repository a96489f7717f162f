// Stand-in for the mobile-service SDK's typed table (not served): insert gives the entity a new id, where() queries on one field.
package com.microsoft.windowsazure.mobileservices.table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileServiceTable<E> extends MobileServiceTableBase {

	private final Class<E> mClass;

	public MobileServiceTable(Class<E> clazz) {
		super(clazz.getName());
		mClass = clazz;
	}

	public MobileServiceQuery<E> where() {
		return new MobileServiceQuery<E>(this);
	}

	/** Stores the entity with a new id of its id field's type: Integer 1, 2, 3... per table, String a UUID. */
	public void insert(final E entity, final TableOperationCallback<E> callback) {
		Exception error = null;
		try {
			Field id = field(entity, "id");
			synchronized (TABLES) {
				List<Object> rows = TABLES.get(mName);
				if (id.getType() == String.class) {
					id.set(entity, UUID.randomUUID().toString());
				} else {
					Integer last = LAST_IDS.get(mName);
					LAST_IDS.put(mName, last = last == null ? 1 : last + 1);
					id.set(entity, last);
				}
				rows.add(entity);
			}
		} catch (Exception e) {
			error = e;
		}
		final Exception exception = error;
		post(new Runnable() {
			public void run() {
				callback.onCompleted(exception == null ? entity : null, exception, null);
			}
		});
	}

	/** The rows whose field equals the value. */
	List<E> select(String fieldName, Object value) throws ReflectiveOperationException {
		List<E> result = new ArrayList<E>();
		synchronized (TABLES) {
			for (Object row : TABLES.get(mName)) {
				Object fieldValue = value(row, fieldName);
				if (fieldValue == null ? value == null : fieldValue.equals(value))
					result.add(mClass.cast(row));
			}
		}
		return result;
	}
}
