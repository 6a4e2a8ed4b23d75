/*
 * Sets up process-wide services when the app process starts: a static instance, a process
 * lifecycle observer, a network-state receiver, and a lazily built OkHttp client that backs a
 * Volley request queue. The client uses a persistent cookie jar and a TLS setup that combines the
 * system trust store with a certificate bundled as a raw resource. Activities call
 * activityOnResume and activityOnPause from their own lifecycle. For activities that need auth,
 * resume schedules a delayed login check, which pause cancels. Resume also refreshes remote
 * config, prompts for app updates and resets flashcards when their version changes.
 */
package com.ixrario.app.common.application;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixrario.app.R;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.base.activities.BaseActivity;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.InitRequestsHelper;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.ixrario.app.common.network.CombinedTrustManager;
import com.ixrario.app.common.network.OkHttp3Stack;
import com.ixrario.app.common.network.PersistentCookieStore;
import com.ixrario.app.common.receivers.NetworkStateBroadcastReceiver;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;
import com.ixrario.app.main.helpers.ApplicationLifecycleHelper;
import com.ixrario.app.splash.activities.SplashActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

public class Application extends android.app.Application {
	private static final String LOG_TAG = Application.class.getSimpleName();

	/**
	 * Set in onCreate, so getInstance returns null before then, and any static helper that uses it
	 * must not run earlier.
	 */
	private static Application instance;
	private OkHttpClient okHttpClient;
	private RequestQueue requestQueue;
	/**
	 * Holds the one pending login check. It is replaced on each auth-required resume and disposed
	 * on pause.
	 */
	private Disposable loginCheckDisposable;

	public void onCreate() {
		super.onCreate();

		instance = this;
		FLog.i(LOG_TAG, "onCreate");

		//initialize process lifecycle tracker
		final ApplicationLifecycleHelper appLifecycleHelper = ApplicationLifecycleHelper.getInstance();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleHelper);

		//initialize and register broadcastReceiver for listening network state changes
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// From API 33 the receiver is registered through ContextCompat with a flags argument.
		// Older versions use the plain two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(this, new NetworkStateBroadcastReceiver(), intentFilter, 4);
		} else {
			this.registerReceiver(new NetworkStateBroadcastReceiver(), intentFilter);
		}

		FLog.i(LOG_TAG, "isFolderAvailable:" + DownloadHelper.getInstance().isFolderAvailable());
	}

	// getter for instance of application
	public static Application getInstance() {
		return instance;
	}

	/**
	 * Built once on first use, on top of the shared OkHttp client, so Volley requests use the same
	 * cookies, logging and TLS settings as direct OkHttp calls.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this, new OkHttp3Stack(getOkHttpClient()));
		}

		return requestQueue;
	}

	public OkHttpClient getOkHttpClient() {
		if (okHttpClient == null) {
			okHttpClient = setupOkHttpClient();
		}

		return okHttpClient;
	}

	/**
	 * Forces HTTP/1.1, keeps cookies through a CookieManager backed by PersistentCookieStore that
	 * accepts all cookies, and logs each request at BASIC level.
	 */
	private OkHttpClient setupOkHttpClient() {
		OkHttpClient.Builder customOkHttpClientBuilder = new OkHttpClient.Builder()
				.protocols(Collections.singletonList(Protocol.HTTP_1_1))
				.cookieJar(new JavaNetCookieJar(new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL)))
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
		try {
			// Load CAs from an InputStream

			// (could be from a resource or ByteArrayInputStream or ...)
			KeyStore defKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null input creates an empty key store, which then holds only the
			// bundled certificate.
			defKeyStore.load(null, null);
			defKeyStore.setCertificateEntry("adaptibarcom", getCertificate(R.raw.adaptibarcom));

			TrustManagerFactory sDefFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			sDefFactory.init((KeyStore) null);

			TrustManagerFactory sFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			sFactory.init(defKeyStore);

			TrustManager[] sDefTrustManagers = sDefFactory.getTrustManagers();
			TrustManager[] sTrustManagers = sFactory.getTrustManagers();

			// Takes the first trust manager from each factory and casts it to X509TrustManager.
			// CombinedTrustManager gets the system manager first and the bundled one second.
			final TrustManager[] trustAllCerts = new TrustManager[]{new CombinedTrustManager((X509TrustManager) sDefTrustManagers[0], (X509TrustManager) sTrustManagers[0])};

			// Install the combined trust manager (system CAs plus the bundled certificate)
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCerts, null);

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(defKeyStore, null);

			// Create an ssl socket factory with the combined trust manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			// The same trust manager instance is passed alongside the socket factory, so OkHttp's
			// certificate checks match the ones the factory uses.
			customOkHttpClientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);

			List<ConnectionSpec> specs = new ArrayList<>();
			// HTTPS connections are limited to TLS 1.2 with MODERN_TLS cipher suites. The
			// CLEARTEXT spec keeps plain http URLs usable.
			specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build());
			specs.add(new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build());
			customOkHttpClientBuilder.connectionSpecs(specs);

			FLog.i(LOG_TAG, "done SSL setup");

		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | UnrecoverableKeyException | KeyManagementException e) {
			e.printStackTrace();
			FLog.logException(e);
		}

		return customOkHttpClientBuilder.build();
	}

	// Get certificate from raw resource file
	private static X509Certificate getCertificate(int resourceId) {
		// Returns null when the resource can't be read or parsed. The stream is closed in finally
		// even if parsing throws.
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = new BufferedInputStream(getInstance().getResources().openRawResource(resourceId));
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}

			return (X509Certificate) ca;
		} catch (Exception e) {
			e.printStackTrace();
			FLog.logException(e);
		}

		return null;
	}

	/**
	 * Does nothing for activities whose isAuthRequired returns false.
	 */
	public void activityOnResume(BaseActivity activity) {


		if (activity.isAuthRequired()) {
			// Disposing any earlier pending check keeps at most one check queued. With rapid
			// activity switches, only the check 300 ms after the last resume runs.
			if (loginCheckDisposable != null && !loginCheckDisposable.isDisposed()) {
				loginCheckDisposable.dispose();
			}

			loginCheckDisposable = Observable.just("")
							.delay(300, TimeUnit.MILLISECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(s -> {
								checkLoginIn();
							});

			// Remote config work runs unless the activity is the splash screen and no Firebase app
			// has been initialised yet.
			if (!FirebaseApp.getApps(this).isEmpty() || !(activity instanceof SplashActivity)) {
				//fetch remote config
				RemoteConfigHelper.getInstance().fetchRemoteConfig(false);

				if (!RemoteConfigHelper.getInstance().checkAppVersion())
					AlertDialogHelper.showAppUpdateDialog(activity, RemoteConfigHelper.getInstance().getString("app_version_notification"));

				// When the flashcards version differs, the cached cards are cleared, the startup
				// requests run again, and then the stored version is updated.
				if (!RemoteConfigHelper.getInstance().checkFlashcardsVersion()) {
					FlashcardsHelper.getInstance().clearCards();
					InitRequestsHelper.init();
					RemoteConfigHelper.getInstance().updateFlashcardsVersion();
				}
			}
		}
	}

	/**
	 * Logs out with the reason "NOT_LOGGED_IN" when IxrarioAccount reports no active login.
	 */
	private void checkLoginIn() {
		if (!IxrarioAccount.isLogged(this, false))
			IxrarioAccount.performLogout(this, "NOT_LOGGED_IN");
	}

	public void activityOnPause(BaseActivity activity) {
		FLog.i(LOG_TAG, "activityOnPause: " + activity.getClass().getSimpleName());

		// Cancels a check scheduled by the activity being left. The next auth-required resume
		// schedules a new one.
		if (loginCheckDisposable != null && !loginCheckDisposable.isDisposed()) {
			loginCheckDisposable.dispose();
		}

	}
}
