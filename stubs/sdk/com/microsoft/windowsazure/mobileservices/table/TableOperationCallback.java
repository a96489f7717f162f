// Stand-in for the mobile-service SDK's insert callback (not served).
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface TableOperationCallback<E> {
	void onCompleted(E entity, Exception exception, ServiceFilterResponse response);
}
