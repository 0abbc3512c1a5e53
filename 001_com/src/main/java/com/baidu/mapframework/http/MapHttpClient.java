package com.baidu.mapframework.http;

import org.apache.http.Header;

import java.io.IOException;
import java.util.ArrayList;

/** GET requests for the component platform's update service. */
public class MapHttpClient {

    public void request(final String url, final HttpRequestParams params, final HttpTextCallback callback) {
        AsyncHttpClient.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = new String(AsyncHttpClient.fetch(params.appendTo(url), new int[1], new ArrayList<Header>()), "UTF-8");
                    AsyncHttpClient.MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(text);
                        }
                    });
                } catch (final IOException e) {
                    AsyncHttpClient.MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, null);
                        }
                    });
                }
            }
        });
    }

    /** A failed download reports nothing. */
    public void download(final String url, final HttpBinaryCallback callback) {
        AsyncHttpClient.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = AsyncHttpClient.fetch(url, new int[1], new ArrayList<Header>());
                    AsyncHttpClient.MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onData(data);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
