// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseStream: the body of a finished request.
package com.lidroid.xutils.http;

import java.io.InputStream;

public class ResponseStream {
    private final InputStream baseStream;

    public ResponseStream(InputStream baseStream) {
        this.baseStream = baseStream;
    }

    public InputStream getBaseStream() {
        return baseStream;
    }
}
