/*
 * Stand-in for the device WebView's JavaScript console (Robolectric's WebView runs no script): a
 * loaded "javascript:console.log('text')" URL hands 'text' to the page's WebChromeClient as a
 * console message, after the current main-thread work, as a WebView's script does. A posted form
 * (postUrl) goes to its server on a worker thread; the answer is kept as the page (postedPage())
 * and the page's WebViewClient hears that it finished. Other scripts and pages are only recorded,
 * as Robolectric's WebView does. Laid out, it takes its place as a device's WebView does
 * (Robolectric's leaves it 0 x 0, so nothing can draw it).
 */
package com.baidu.components;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowConsoleWebView extends ShadowWebView {

    private static final Pattern CONSOLE_LOG = Pattern.compile(
            "javascript:\\s*console\\.log\\((['\"])(.*)\\1\\)\\s*;?\\s*");

    @RealObject
    private WebView realWebView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return org.robolectric.util.reflector.Reflector.reflector(ViewReflector.class, realWebView)
                .setFrame(left, top, right, bottom);
    }

    @ForType(android.view.View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        Matcher matcher = CONSOLE_LOG.matcher(url == null ? "" : url);
        if (matcher.matches()) {
            final String text = matcher.group(2);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    WebChromeClient client = getWebChromeClient();
                    if (client != null) {
                        client.onConsoleMessage(new ConsoleMessage(text, "", 0,
                                ConsoleMessage.MessageLevel.LOG));
                    }
                }
            });
        }
    }

    @RealObject
    private WebView realView;
    private volatile String postedPage;

    @Implementation
    protected void postUrl(final String url, final byte[] postData) {
        super.loadUrl(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String page;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(postData);
                    }
                    page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    page = null;
                }
                final String answer = page;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        postedPage = answer;
                        WebViewClient client = getWebViewClient();
                        if (client != null) {
                            client.onPageFinished(realView, url);
                        }
                    }
                });
            }
        }).start();
    }

    /** The answer to the last posted form, once it came; null before or when the post failed. */
    public String postedPage() {
        return postedPage;
    }
}
