// Shadow standing in for the client library's default schemes under Robolectric: android-all holds
// its own org.apache.http.conn.ssl.SSLSocketFactory, which the sandbox loads in place of the client
// library's and which is no SchemeSocketFactory, so every https request of a DefaultHttpClient
// failed. https is served here by the JDK's TLS sockets (the process's trust store, host names checked).
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory {
    @Implementation
    public static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new Tls()));
        return registry;
    }

    private static final class Tls implements SchemeLayeredSocketFactory {
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
                HttpParams params) throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return createLayeredSocket(plain, remote.getHostName(), remote.getPort(), params);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters checks = tls.getSSLParameters();
            checks.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(checks);
            tls.startHandshake();
            return tls;
        }

        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }
}
