// Stand-in for the mobile-service SDK's query builder (not served): one field equal to one value.
package com.microsoft.windowsazure.mobileservices.table;

import java.util.List;

public class MobileServiceQuery<E> {

	private final MobileServiceTable<E> mTable;
	private String mField;
	private Object mValue;

	MobileServiceQuery(MobileServiceTable<E> table) {
		mTable = table;
	}

	public MobileServiceQuery<E> field(String name) {
		mField = name;
		return this;
	}

	public MobileServiceQuery<E> eq(Object value) {
		mValue = value;
		return this;
	}

	public void execute(final TableQueryCallback<E> callback) {
		List<E> rows = null;
		Exception error = null;
		try {
			// The query runs on the calling thread, whereas the SDK queries its service in the
			// background.
			rows = mTable.select(mField, mValue);
		} catch (Exception e) {
			error = e;
		}
		final List<E> result = rows;
		final Exception exception = error;
		MobileServiceTableBase.post(new Runnable() {
			public void run() {
				callback.onCompleted(result, result == null ? 0 : result.size(), exception, null);
			}
		});
	}
}
