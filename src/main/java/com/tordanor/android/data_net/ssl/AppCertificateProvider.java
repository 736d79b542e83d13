/*
 * Gives the network layer the server certificate that the app ships. Declared in Java so that
 * callers read it both as certificate and as getCertificate().
 */
package com.tordanor.android.data_net.ssl;

import java.io.InputStream;

public interface AppCertificateProvider {
    InputStream getCertificate();
}
