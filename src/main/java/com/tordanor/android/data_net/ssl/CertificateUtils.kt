/*
 * Builds the trust managers and TLS socket factories for network clients. getTrustManager parses
 * the certificate supplied by an AppCertificateProvider into a one-entry key store and returns
 * that factory's X509 trust manager. If parsing or key store setup fails, it falls back to the
 * platform's default trust store. getSslSocketFactory then wraps whichever trust manager it is
 * given, including the accept-everything one from getTrustAllManager, in a TLS context.
 */
package com.tordanor.android.data_net.ssl

import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Arrays

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The context gets no key managers and the default random source, so it offers no client
 * certificate and trusts only the given manager. A KeyManagementException is printed and any other
 * Throwable is swallowed; both return null.
 */
fun getSslSocketFactory(trustManager: TrustManager): SSLSocketFactory? {
    try {
        val sslContext = SSLContext.getInstance("TLS")
        val trustManagers = arrayOf(trustManager)
        sslContext.init(null, trustManagers, null)
        return sslContext.socketFactory
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    } catch (e: Throwable) {
    }
    return null
}

/**
 * Both check methods return without looking at the chain, so no certificate is rejected; the
 * accepted-issuer list is empty.
 */
fun getTrustAllManager(): X509TrustManager {
    return object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate?>?, authType: String?) {
        }

        override fun checkServerTrusted(chain: Array<X509Certificate?>?, authType: String?) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate?> {
            return arrayOfNulls(size = 0)
        }
    }

}

/**
 * A null factory means applyCertificates hit one of its caught exceptions, and the system default
 * trust manager is used instead.
 */
fun getTrustManager(app: AppCertificateProvider): X509TrustManager {
    val trustManagerFactory: TrustManagerFactory? = applyCertificates(app)

    return if (trustManagerFactory != null) {
        val trustManagers = trustManagerFactory.trustManagers
        // Throws IllegalStateException unless the factory produced exactly one manager and it is
        // an X509TrustManager.
        check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
            (("Unexpected default trust managers:"
                    ).toString() + " " + Arrays.toString(trustManagers))
        }
        trustManagers[0] as X509TrustManager
    } else
        getDefaultTrustManager()
}

private fun getDefaultTrustManager(): X509TrustManager {
    val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory use the platform's built-in trust anchors.
    trustManagerFactory.init(null as KeyStore?)
    val trustManagers = trustManagerFactory.trustManagers
    check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
        "Unexpected default trust managers: " + Arrays.toString(trustManagers)
    }
    return trustManagers[0] as X509TrustManager
}

/**
 * Exceptions other than the four caught ones propagate to getTrustManager's caller.
 */
private fun applyCertificates(appCertificateProvider: AppCertificateProvider): TrustManagerFactory? {
    try {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        // generateCertificate reads a single X.509 certificate from the provider's stream.
        val ca = certificateFactory.generateCertificate(appCertificateProvider.certificate)
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null stream and password creates an empty store; setting an entry before
        // load throws KeyStoreException.
        keyStore.load(null, null)
        // The store's only entry is this certificate under alias "ca", so the factory anchors
        // trust to it alone.
        keyStore.setCertificateEntry("ca", ca)
        val trustManagerFactory: TrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        return trustManagerFactory
    } catch (e: CertificateException) {
        e.printStackTrace()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyStoreException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return null
}
