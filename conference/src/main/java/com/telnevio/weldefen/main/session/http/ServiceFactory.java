/*
 * Builds and caches the app's HTTP stack. One shared OkHttpClient uses TLS on the platform's
 * default trust store, auth interceptors and optional logging. Two Retrofit instances sit on that
 * client: the primary on WebUrls' server base URL and the secondary on its IMS base URL. Instances
 * are built lazily under the class lock, dropped and rebuilt by reset, and re-pointed by the
 * refresh methods when the configured URL changes. Both Retrofit instances use GsonUtil's shared
 * Gson.
 */
package com.telnevio.weldefen.main.session.http;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.GsonUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.net.interceptor.AuthHeaderInterceptor;
import com.telnevio.weldefen.main.net.interceptor.AuthTokenSaveInterceptor;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    /**
     * Primary Retrofit on the server base URL; it is null until initPrimaryRetrofit runs and again
     * briefly during reset.
     */
    private static Retrofit primaryRetrofit;
    private static Retrofit secondaryRetrofit;
    /**
     * Client shared by both Retrofit instances; getUnsafeClient builds it once and it is kept
     * until reset.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Builds the primary instance on first use and returns null only if it is still unset
     * afterwards.
     */
    public static <T> T createService(Class<T> clazz) {
        initPrimaryRetrofit();
        if (primaryRetrofit == null) {
            return null;
        }
        return primaryRetrofit.create(clazz);
    }



    public static OkHttpClient.Builder createClientBuilder() {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // anchors.
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.addNetworkInterceptor(new StethoInterceptor());
            // Redirects that switch between HTTPS and HTTP are not followed.
            builder.followSslRedirects(false);
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);

            return builder;
        } catch (Exception e) {
            Logger.error("ServiceFactory", e.toString());
            return null;
        }
    }

    private static void applyLogLevel(OkHttpClient.Builder builder, HttpLoggingInterceptor.Level level) {
        // A null builder or level only logs, and no interceptor is added.
        if (builder == null || level == null) {
            Logger.debug("ServiceFactory", "setHttpLogLevel builder->" + builder + ",level->" + level);
            return;
        }

        HttpLoggingInterceptor httpLogInterceptor = new HttpLoggingInterceptor(new OkHttpLogSink());
        // With logging switched off in DebugConfig, the interceptor is still added, at Level.NONE.
        httpLogInterceptor.setLevel(DebugConfig.isLogOpen(BaseApplication.getInstance()) ? level : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(httpLogInterceptor);
    }

    public static OkHttpClient getUnsafeClient() {
        // Builds only once; a null builder returns null without caching anything, so the next call
        // tries again.
        if (okHttpClient == null) {
            try {
                OkHttpClient.Builder builder = createClientBuilder();
                if (builder == null) {
                    Logger.debug("ServiceFactory", "getFileUnsafeOkHttpClient builder is null");
                    return null;
                }
                // These repeat the values createClientBuilder already set; these later calls win
                // if the two ever differ.
                builder.connectTimeout(15L, TimeUnit.SECONDS);
                builder.writeTimeout(30L, TimeUnit.SECONDS);
                builder.readTimeout(30L, TimeUnit.SECONDS);
                // Application interceptors run in the order added: the auth header one first, then
                // token saving, then logging.
                builder.addInterceptor(new AuthHeaderInterceptor());
                builder.addInterceptor(new AuthTokenSaveInterceptor());
                applyLogLevel(builder, HttpLoggingInterceptor.Level.BODY);
                okHttpClient = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return okHttpClient;
    }

    public static void init() {
        initPrimaryRetrofit();
        initSecondaryRetrofit();
    }

    /**
     * Fields are cleared before init, so getUnsafeClient builds a fresh client and both instances
     * take the current URLs.
     */
    public static void reset() {
        primaryRetrofit = null;
        secondaryRetrofit = null;
        okHttpClient = null;
        init();
    }

    /**
     * Keeps the IMS instance while its base URL is the current WebUrls address; any other scheme,
     * host, port or path rebuilds it.
     */
    public static void refreshSecondaryUrl() {
        if (secondaryRetrofit == null) {
            initSecondaryRetrofit();
        } else {
            String winnerUrl = WebUrls.getImsBaseUrl();
            if (secondaryRetrofit.baseUrl().equals(HttpUrl.parse(winnerUrl))) {
                return;
            }

            // The new instance reuses the cached okHttpClient, so interceptors and timeouts carry
            // over; the URL path must end in '/' or Retrofit's builder throws.
            secondaryRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance().getGson()))
                    .baseUrl(winnerUrl)
                    .client(okHttpClient)
                    .build();
        }
    }

    /**
     * Same keep-or-rebuild rule as refreshSecondaryUrl, applied to the primary instance and
     * WebUrls.getServerBaseUrl().
     */
    public static void refreshPrimaryUrl() {
        if (primaryRetrofit == null) {
            initPrimaryRetrofit();
        } else {
            String winnerUrl = WebUrls.getServerBaseUrl();
            if (primaryRetrofit.baseUrl().equals(HttpUrl.parse(winnerUrl))) {
                return;
            }

            primaryRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance().getGson()))
                    .baseUrl(winnerUrl)
                    .client(okHttpClient)
                    .build();
        }
    }

    private static void initSecondaryRetrofit() {
        if (secondaryRetrofit != null) {
            return;
        }

        // A second null check under the class lock stops two threads from both building the
        // instance.
        synchronized (ServiceFactory.class) {
            if (secondaryRetrofit != null) {
                return;
            }
            try {
                // Returns the cached client when one exists, so the primary and secondary
                // instances share it.
                okHttpClient = getUnsafeClient();

            } catch (Exception e) {
                e.printStackTrace();
            }
            String imsBaseUrl = WebUrls.getImsBaseUrl();
            secondaryRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance().getGson()))
                    .baseUrl(imsBaseUrl)
                    .client(okHttpClient)
                    .build();

        }
    }

    /**
     * Mirror of initSecondaryRetrofit for the primary instance on the server base URL.
     */
    private static void initPrimaryRetrofit() {
        if (primaryRetrofit != null) {
            return;
        }

        synchronized (ServiceFactory.class) {
            if (primaryRetrofit != null) {
                return;
            }
            try {
                okHttpClient = getUnsafeClient();

            } catch (Exception e) {
                e.printStackTrace();
            }
            String serverBaseUrl = WebUrls.getServerBaseUrl();
            primaryRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance().getGson()))
                    .baseUrl(serverBaseUrl)
                    .client(okHttpClient)
                    .build();

        }
    }

}
