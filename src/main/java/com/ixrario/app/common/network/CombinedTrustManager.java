/*
 * Wraps two X509TrustManager instances and asks the system one first, passing the chain to the
 * custom one only when the system one rejects it.
 */
package com.ixrario.app.common.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Trusts a certificate chain if either the system or the custom trust manager accepts it.
public class CombinedTrustManager implements X509TrustManager {

    private final X509TrustManager customTm;
    private final X509TrustManager systemTm;

    /**
     * The system manager comes first and the custom manager second; swapping them changes which is
     * asked first.
     */
    public CombinedTrustManager(X509TrustManager s, X509TrustManager c) {
        systemTm = s;
        customTm = c;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTm.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            customTm.checkClientTrusted(chain, authType);
        }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // Only a CertificateException triggers the fallback; a rejection by the custom manager
            // reaches the caller.
            systemTm.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            customTm.checkServerTrusted(chain, authType);
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] one = systemTm.getAcceptedIssuers();
        X509Certificate[] two = customTm.getAcceptedIssuers();
        // System issuers fill the front of the array: 3 system and 2 custom issuers give 5 slots,
        // with the custom ones at indexes 3 and 4.
        X509Certificate[] combined = new X509Certificate[one.length + two.length];
        System.arraycopy(one, 0, combined, 0, one.length);
        System.arraycopy(two, 0, combined, one.length, two.length);
        return combined;
    }
}
