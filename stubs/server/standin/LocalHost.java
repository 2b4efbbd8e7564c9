/*
 * Sets up the proxies in a fixed order. start() does its work once per JVM and returns at once
 * while the server exists. It first opens the plain proxy on a free loopback port, then makes the
 * certificate authority, and only then lets the CONNECT listener accept. It sets the https
 * properties last. Each accepted CONNECT gets a TLS context for its host, which is made once and
 * then cached in tls. Its decrypted bytes are piped over a new loopback socket to the plain proxy.
 * There, dispatch picks the handler by host with any port removed, and answers 502 when no handler
 * is registered. Certificates are valid from one day before issue to thirty days after. Their
 * serial number is the issue time in milliseconds times 1000, plus a counter.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * Set-up of this machine as the app's outside world, for the tests and the start command: an HTTP
 * proxy on 127.0.0.1 (the JVM's http.proxyHost/http.proxyPort settings point every plain
 * HTTP request at it) that hands each request to the local stand-in registered for the request's
 * host, so no request leaves this machine and no address is written into the app's code.
 * <p>
 * HTTPS goes the same way: https.proxyHost/https.proxyPort point at a second port that takes the
 * clients' CONNECT, ends the TLS there with a certificate for the host asked for, and hands the
 * plain requests to the proxy above. The certificates are signed by a certificate authority made
 * at start, which the JVM trusts through javax.net.ssl.trustStore (a key store file written then)
 * and the default SSLContext. (AndroidPlatform does the rest of the host's set-up.)
 */
public final class LocalHost {

    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    /** TLS contexts by host name, each with its own certificate. */
    private static final Map<String, SSLContext> tls = new ConcurrentHashMap<>();
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    private static HttpServer server;
    private static KeyPair authority;
    private static X509Certificate authorityCert;
    private static long serial;

    private LocalHost() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", LocalHost::dispatch);
        server.setExecutor(threads);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            trustOwnAuthority();
        } catch (Exception e) {
            throw new IOException("no certificate authority", e);
        }
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = tunnels.accept();
                    threads.execute(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
    }

    /** Serves every request for {@code host} with {@code handler}. */
    public static void serve(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
        if (handler == null) {
            byte[] body = ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        handler.handle(exchange);
    }

    /** One CONNECT: TLS with the client as the host asked for, the requests inside to the plain proxy. */
    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // the CONNECT's headers
            }
            String host = request.length > 1 ? request[1].replaceFirst(":\\d+$", "") : "";
            if (!request[0].equals("CONNECT") || host.isEmpty()) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) contextFor(host).getSocketFactory().createSocket(c, host, c.getPort(), true);
            secure.setUseClientMode(false);
            try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                threads.execute(() -> copy(secure, plain));
                copy(plain, secure);
            }
        } catch (Exception e) {
            // the client went away or refused the handshake
        }
    }

    /** Copies until either side ends, then ends both. */
    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // closed
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    /** Makes the certificate authority and lets this JVM trust it. */
    private static void trustOwnAuthority() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        authority = generator.generateKeyPair();
        authorityCert = certificate("local stand-in authority", null, authority.getPublic());
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("local-stand-in-authority", authorityCert);
        File file = File.createTempFile("standin-trust", ".jks");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static SSLContext contextFor(String host) throws Exception {
        SSLContext known = tls.get(host);
        if (known != null) {
            return known;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry(host, keys.getPrivate(), "standin".toCharArray(),
                new Certificate[]{certificate(host, host, keys.getPublic()), authorityCert});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls.put(host, context);
        return context;
    }

    /** A certificate signed by the authority: for the host name, or the authority's own (host null). */
    private static synchronized X509Certificate certificate(String name, String host, PublicKey key) throws Exception {
        AlgorithmIdentifier sha256WithRsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now * 1000 + ++serial)));
        tbs.setSignature(sha256WithRsa);
        tbs.setIssuer(new X500Name("CN=local stand-in authority"));
        tbs.setStartDate(new Time(new Date(now - 86_400_000L)));
        tbs.setEndDate(new Time(new Date(now + 30 * 86_400_000L)));
        tbs.setSubject(new X500Name("CN=" + name));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        if (host == null) {
            extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, host)));
        }
        tbs.setExtensions(extensions.generate());
        TBSCertificate unsigned = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(authority.getPrivate());
        signature.update(unsigned.getEncoded("DER"));
        ASN1EncodableVector signed = new ASN1EncodableVector();
        signed.add(unsigned);
        signed.add(sha256WithRsa);
        signed.add(new DERBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(signed).getEncoded("DER")));
    }
}
