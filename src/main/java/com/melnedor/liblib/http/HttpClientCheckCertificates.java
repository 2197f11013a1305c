/*
 * Sets up a DefaultHttpClient that checks HTTPS servers against the platform trust store. The
 * constructor builds a TLS SSLContext from the default trust managers. When the client first needs
 * connections, createClientConnectionManager wraps that context in the socket factory for "https"
 * and returns a pooled connection manager.
 */
package com.melnedor.liblib.http;

import com.melnedor.liblib.utils.LogD;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HttpClient whose HTTPS connections check the server certificate against the platform's trusted
 * certificates and the host name against the certificate (browser-compatible rules). The same
 * SSLContext is exposed through getCtxSSL so OkHttp clients can share it.
 */
public class HttpClientCheckCertificates extends DefaultHttpClient {

    private static final String TAG = HttpClientCheckCertificates.class.getSimpleName();

    /**
     * Set only after init has succeeded, so it is either fully initialised or null.
     */
    private SSLContext ctxSSL;

    public HttpClientCheckCertificates() {
        // If any step fails, the error is only logged: the client is still built, and ctxSSL stays
        // null.
        try {
            // A null KeyStore selects the platform trust store (javax.net.ssl.trustStore on a JVM).
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // The "TLS" protocol name lets the provider negotiate the TLS versions it supports.
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            ctx.init(null, tmf.getTrustManagers(), null);
            ctxSSL = ctx;
        } catch (GeneralSecurityException e) {
            LogD.e(TAG, "SSL context not available: " + e.getMessage());
        }
    }

    /**
     * Null when no SSL context could be built; HTTPS then uses the default socket factory.
     */
    public SSLContext getCtxSSL() {
        return ctxSSL;
    }

    /**
     * Called lazily on first use. The pool lets one client serve several threads at once.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // Both factories check the host name with the browser-compatible verifier.
        SSLSocketFactory sslSocketFactory = ctxSSL != null
                ? new SSLSocketFactory(ctxSSL.getSocketFactory())
                : SSLSocketFactory.getSocketFactory();
        // Only the two schemes registered here can be used: "http" on port 80 and "https" on port
        // 443 by default.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // The (name, factory, port) form adapts Android's layered SSLSocketFactory.
        registry.register(new Scheme("https", sslSocketFactory, 443));
        // This runs after the constructor has finished, so ctxSSL has its final value when it is
        // read above.
        return new PoolingClientConnectionManager(registry);
    }
}
