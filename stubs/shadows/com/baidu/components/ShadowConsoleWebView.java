/*
 * Stand-in for the device WebView's JavaScript console (Robolectric's WebView runs no script): a
 * loaded "javascript:console.log('text')" URL hands 'text' to the page's WebChromeClient as a
 * console message, after the current main-thread work, as a WebView's script does. Other scripts
 * and pages are only recorded, as Robolectric's WebView does.
 */
package com.baidu.components;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowConsoleWebView extends ShadowWebView {

    private static final Pattern CONSOLE_LOG = Pattern.compile(
            "javascript:\\s*console\\.log\\((['\"])(.*)\\1\\)\\s*;?\\s*");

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
}
