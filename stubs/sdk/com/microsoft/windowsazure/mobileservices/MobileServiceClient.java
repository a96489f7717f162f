// Stand-in for the mobile-service SDK's client (not served): its tables live in this process's memory.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

public class MobileServiceClient {

	public MobileServiceClient(String appUrl, String appKey, Context context) {
	}

	public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
		return new MobileServiceTable<E>(clazz);
	}
}
