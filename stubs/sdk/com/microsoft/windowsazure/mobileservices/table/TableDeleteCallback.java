// Stand-in for the mobile-service SDK's delete callback (not served).
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface TableDeleteCallback {
	void onCompleted(Exception exception, ServiceFilterResponse response);
}
