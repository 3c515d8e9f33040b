// Stand-in for com.zhy:okhttputils' GET builder: only the members MyFish calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class GetBuilder {

    private final Request.Builder request = new Request.Builder();

    public GetBuilder url(String url) {
        // Invalid URLs throw here, unlike the library, which only stores them.
        request.url(url);
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        request.headers(Headers.of(headers));
        return this;
    }

    public RequestCall build() {
        return new RequestCall(request.build());
    }
}
