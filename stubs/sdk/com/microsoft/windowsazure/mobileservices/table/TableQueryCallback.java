// Stand-in for the mobile-service SDK's query callback (not served).
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.util.List;

public interface TableQueryCallback<E> {
	void onCompleted(List<E> result, int count, Exception exception, ServiceFilterResponse response);
}
