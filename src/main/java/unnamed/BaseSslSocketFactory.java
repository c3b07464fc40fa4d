/*
 * Apache HttpClient SSL socket factory that overrides both createSocket forms to build sockets
 * from its own sslContext instead of the parent's setup.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory whose sockets come from sslContext, so the trust managers a subclass
 * puts into it decide which servers are accepted.
 */
public class BaseSslSocketFactory extends SSLSocketFactory {
    /**
     * Created without init; a subclass must initialise it before the first socket, since
     * getSocketFactory on an uninitialised SSLContext throws.
     */
    protected final SSLContext sslContext = SSLContext.getInstance("TLS");

    public BaseSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The truststore goes only to the parent constructor; the sockets below come from
        // sslContext, not from that parent setup.
        super(truststore);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
