// Stand-in for the mobile-service SDK's HTTP response type (not served): the in-memory tables pass null.
package com.microsoft.windowsazure.mobileservices.http;

public interface ServiceFilterResponse {
}
