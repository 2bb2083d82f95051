/*
 * Sends HTTP requests through Apache HttpClient, making at most two attempts on I/O failure. It
 * also copies received cookies into the WebView cookie store and saves downloaded bodies to files.
 * All requesters share one static client, built on first use with a thread-safe pooled connection
 * manager, fifteen-second timeouts and the WebView user agent. A requester given a redirect
 * handler gets its own client over the same pool, parameters and cookie store.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequester {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpRequester.class);

    /**
     * Inclusive bounds of the 2xx range that downloadFile accepts as success.
     */
    private static final int MIN_OK_HTTP_CODE = 200;
    private static final int MAX_OK_HTTP_CODE = 299;
    /**
     * Milliseconds, used alike for socket reads, connects and waits for a pooled connection.
     */
    private static final int TIMEOUT_INTERVAL = 15000;
    /**
     * Total attempts, not extra retries: a request is sent at most twice.
     */
    private static final int RETRY_COUNT = 2;
    private static final int MAX_CONNECTIONS_PER_ROUTE = 20;

    private HTTPClientFactory httpClientFactory;

    public HttpRequester() {
        httpClientFactory = new HTTPClientFactory();
    }

    public HttpRequester(RedirectHandler redirectHandler) {
        httpClientFactory = new HTTPClientFactory(redirectHandler);
    }

    /**
     * Returns null without sending anything for an unrecognized method. A null method fails inside
     * the try and is wrapped in HttpRequesterException.
     */
    public HttpResponse performHttpRequest(String url,String method,Map<String,String> headers) throws HttpRequesterException {
        try {
            method = method.toUpperCase();
            HttpUriRequest request = null;

            // CONNECT is sent as a GET to the same URL.
            if(method.equals("GET")||method.equals("CONNECT")){
                request = new HttpGet(url);
            }else if(method.equals("DELETE")){
                request = new HttpDelete(url);
            }else if(method.equals("HEAD")){
                request = new HttpHead(url);
            }else if(method.equals("OPTIONS")){
                request = new HttpOptions(url);
            }else if(method.equals("TRACE")){
                request = new HttpTrace(url);
            }else if(method.equals("POST")){
                request = new HttpPost(url);
            }else if(method.equals("PUT")){
                request = new HttpPut(url);
            }else{
                LOGGER.w("Unsupported Http method: " + method + " for url: " + url);
                return null;
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }

            IOException lastException = null;
            HttpResponse response = null;
            // The same request object is reused for the second attempt. The loop ends at the first
            // response of any status, since only IOException leads to another attempt.
            for (int retryCount = 0; retryCount < RETRY_COUNT; retryCount++) {
                try {
                    LOGGER.d("[HTTP " + method + " AT:] " + url);
                    response =  httpClientFactory.getHttpClient().execute(request);
                    break;
                } catch (IOException e) {
                    lastException = e;
                    LOGGER.d("Could not perform HTTP " + method + ". Performing retry " + (retryCount + 1) + " of " + RETRY_COUNT);
                }
            }
            // Non-2xx responses are returned as they are; only when both attempts threw is the
            // last I/O error wrapped and thrown.
            if (response == null && lastException != null) {
                throw  new HttpRequesterException("Could not perform HTTP " + method + ". ", lastException);
            }
            return response;
        } catch (HttpRequesterException e) {
            // Rethrown unchanged so the general handler below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new HttpRequesterException("Could not perform HTTP " + method + ". ", e);
        }
    }

    /**
     * Same two-attempt loop as performHttpRequest, fixed to GET.
     */
    public HttpResponse performHttpGet(String url, Map<String, String> headers) throws HttpRequesterException {
        try {
            HttpGet request = new HttpGet(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }

            IOException lastException = null;
            HttpResponse response = null;
            for (int retryCount = 0; retryCount < RETRY_COUNT; retryCount++) {
                try {
                    LOGGER.d("[HTTP GET AT:] " + url);
                response =  httpClientFactory.getHttpClient().execute(request);
                    break;
                } catch (IOException e) {
                    lastException = e;
                    LOGGER.d("Could not perform HTTP Get. Performing retry " + (retryCount + 1) + " of " + RETRY_COUNT);
                }
            }
            if (response == null && lastException != null) {
                throw  new HttpRequesterException("Could not perform HTTP Get.", lastException);
            }
            return response;
        } catch (HttpRequesterException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRequesterException("Could not perform HTTP Get.", e);
        }
    }


    /**
     * Makes sure the cookie sync manager exists first. The finally block then copies the client's
     * cookies to WebView storage even if the GET throws.
     */
    public HttpResponse performGet(Context context, String url, Map<String, String> headers) throws HttpRequesterException {
        initCookieSyncManager(context);
        try {
            return performHttpGet(url, headers);
        } finally {
            persistCookies();
        }
    }

    public String downloadFile(String url, String directory)
            throws HttpRequesterException {

        try {
            // performHttpGet either returns a response or throws, so the response here is not
            // null. The status check then rejects anything outside 200 to 299.
            HttpResponse response = performHttpGet(url, null);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode < MIN_OK_HTTP_CODE || responseCode > MAX_OK_HTTP_CODE) {
                throw new HttpRequesterException("Could not download: " + url);
            }

            //Select name for file
            String fileName = url.substring(url.lastIndexOf('/') + 1);

            // The file name is the URL text after the last slash, including any query string. A
            // free name is found by appending _1, _2 and so on: if ad.png and ad.png_1 exist, the
            // body is saved as ad.png_2.
            if (new File(directory + "/" + fileName).exists()) {
                int suffix = 1;
                while (new File(directory + "/" + fileName + "_" + suffix).exists()) {
                    suffix++;
                }
                fileName = fileName + "_" + suffix;
            }

            //Prepare file
            File file = new File(directory + "/" + fileName);

            //Save file from network
            BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // Streams the response body straight to disk. The file stream is closed even if
                // copying fails.
                IOUtils.copyLarge(response.getEntity().getContent(), outStream);
            } finally {
                IOUtils.closeQuietly(outStream);
            }

            return file.getAbsolutePath();
        } catch (HttpRequesterException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRequesterException(e);
        }
    }

    /**
     * Copies each cookie in the client's store into the WebView CookieManager as a name=value
     * string with its domain and optional expiry, then syncs. WebViews then see the same session.
     */
    private void persistCookies() {
        List<Cookie> cookies = httpClientFactory.getHttpClient().getCookieStore().getCookies();

        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // The domain attribute keeps any leading dot, but the URL key passed to setCookie
                // has it removed.
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                if (cookie.getExpiryDate() != null) {
                    cookieString += "; expires=" + cookie.getExpiryDate().toGMTString();
                }
                CookieManager.getInstance().setCookie(removeLeadingDot(cookie.getDomain()), cookieString);
                // The cookie value is left out of the log
                if (cookie.getExpiryDate() != null) {
                    LOGGER.d("Saving cookie for domain:" + removeLeadingDot(cookie.getDomain()) + ": " + cookie.getName() + "; expires: " + cookie.getExpiryDate().toGMTString());
                } else {
                    LOGGER.d("Saving cookie for domain:" + removeLeadingDot(cookie.getDomain()) + ": " + cookie.getName() + "; expires: not provided.");
                }

                // Reads the cookie back only to log a failure; the loop goes on either way.
                if (CookieManager.getInstance().getCookie(removeLeadingDot(cookie.getDomain())) == null) {
                    LOGGER.e("Cookie not saved for domain: " + cookie.getDomain());
                }
            }

            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * getInstance throws IllegalStateException before createInstance has run, so both the null
     * path and the exception path create the instance.
     */
    private void initCookieSyncManager(Context context) {
        try {
            if (CookieSyncManager.getInstance() == null) {
                CookieSyncManager.createInstance(context);
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Cookie manager was not initialized. Initializing now.");
            CookieSyncManager.createInstance(context);
        }
    }

    /**
     * Turns .host into host; null and undotted domains pass through unchanged.
     */
    private String removeLeadingDot(String domain) {
        if (domain != null && domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return domain;
    }

    private static SSLSocketFactory getAllowAllSocketFactory() {
        SSLSocketFactory sf = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            sf = new AllowAllSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(new AllowAllHostnameVerifier());

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return sf;
    }


    private static class AllowAllSSLSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public AllowAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Holds the static client shared by all requesters, plus this requester's optional redirecting
     * client.
     */
    private static class HTTPClientFactory {

        private RedirectHandler redirectHandler;
        private DefaultHttpClient redirectingClient;
        private static DefaultHttpClient httpClient;

        public HTTPClientFactory() {
        }

        public HTTPClientFactory(RedirectHandler redirectHandler) {
            this.redirectHandler = redirectHandler;
        }

        public DefaultHttpClient getHttpClient() {
            // Locks on the class because the shared client is static. The first caller builds it,
            // and that build can block up to ten seconds waiting for the user agent.
            synchronized (HTTPClientFactory.class) {
                if (httpClient == null) {
                    SchemeRegistry registry = new SchemeRegistry();
                    // Plain sockets serve port 80, and the library's default SSL factory serves
                    // port 443.
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    //noinspection deprecation
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                    BasicHttpParams httpParams = new BasicHttpParams();
                    String userAgent = UserAgentProvider.getInstance().getUserAgent();
                    LOGGER.d("user-agent: " + userAgent);
                    populateParams(TIMEOUT_INTERVAL, userAgent, httpParams);

                    ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, registry);
                    httpClient = new DefaultHttpClient(connManager, httpParams);
                }
                // A redirect handler goes on this requester's own client, which shares the pool,
                // parameters and cookies of the shared one.
                if (redirectHandler != null && redirectingClient == null) {
                    // Reusing the connection manager and parameters gives this client the shared
                    // timeouts and pool limits. Sharing the cookie store lets persistCookies see
                    // cookies set during redirects.
                    redirectingClient = new DefaultHttpClient(httpClient.getConnectionManager(), httpClient.getParams());
                    redirectingClient.setRedirectHandler(redirectHandler);
                    redirectingClient.setCookieStore(httpClient.getCookieStore());
                }
                // Once created, the redirecting client is reused for each later call from this
                // requester.
                return redirectingClient != null ? redirectingClient : httpClient;
            }
        }

        /**
         * Applies one timeout to reads, connects and pool waits. The user agent is set only when
         * one was captured; otherwise the library default is left in place.
         */
        private void populateParams(int timeoutMillis, String userAgent, HttpParams params) {
            HttpConnectionParams.setSoTimeout(params, timeoutMillis);
            HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
            ConnManagerParams.setTimeout(params, timeoutMillis);
            // The shared client would otherwise allow only two connections per host.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
            if (userAgent != null) {
                HttpProtocolParams.setUserAgent(params, userAgent);
            }

        }
    }
}
