// Stand-in for the Kakao SDK's ApiRequest: an API request is an HTTP method and a URL.
package com.kakao.auth.network.request;

public abstract class ApiRequest {

    public abstract String getMethod();

    public abstract String getUrl();
}
