// The app's stand-in server for tests and tries: the route by which the served AMap search SDK
// reaches PoiSearchService. On Android 9+ the SDK calls https://dualstack-arestapi.amap.com (and
// restsdk.amap.com as its fallback), so install() sets a ProxySelector that sends those place
// searches to a local tunnel; the tunnel answers CONNECT, ends TLS with a certificate made for those
// hosts (trusted through this run's javax.net.ssl.trustStore) and passes the plain HTTP on to the
// stand-in. Every other host goes direct.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class AmapRoute {
    private static final List<String> HOSTS = Arrays.asList("dualstack-arestapi.amap.com", "restsdk.amap.com");
    private static final char[] PASS = "standin".toCharArray();
    private static ServerSocket tunnel;
    private static int standInPort;

    private AmapRoute() {
    }

    /** Routes AMap's place searches to the stand-in at base ("http://127.0.0.1:PORT"). */
    static synchronized void install(String base) {
        standInPort = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        if (tunnel == null) {
            try {
                SSLContext tls = serverContext(keyStore());
                ServerSocket s = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                daemon(() -> {
                    while (true) {
                        Socket c = s.accept();
                        daemon(() -> tunnel(c, tls));
                    }
                });
                tunnel = s;
            } catch (Exception e) {
                throw new IllegalStateException("AMap route did not start", e);
            }
        }
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", tunnel.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean search = uri.getHost() != null && HOSTS.contains(uri.getHost())
                        && uri.getPath() != null && uri.getPath().startsWith("/v3/place/");
                return Collections.singletonList(search ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** A key and certificate for HOSTS, made once per JVM with the JDK's keytool; trusted from then on. */
    private static File keyStore() throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "standin-amap-" + ProcessHandle.current().pid() + ".p12");
        if (!f.exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "amap", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=" + HOSTS.get(0), "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                    "-storetype", "PKCS12", "-keystore", f.getPath(),
                    "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));
            f.deleteOnExit();
        }
        System.setProperty("javax.net.ssl.trustStore", f.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return f;
    }

    private static SSLContext serverContext(File f) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** One proxied connection: CONNECT, then TLS, then the bytes both ways to the stand-in. */
    private static void tunnel(Socket c, SSLContext tls) throws IOException {
        try (Socket client = c) {
            String head = readHead(client.getInputStream());
            if (!head.startsWith("CONNECT ")) return;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), false);
                 Socket up = new Socket("127.0.0.1", standInPort)) {
                secure.setUseClientMode(false);
                secure.startHandshake();
                daemon(() -> copy(secure.getInputStream(), up.getOutputStream()));
                copy(up.getInputStream(), secure.getOutputStream());
            }
        }
    }

    /** The request line and headers, up to the blank line, read byte by byte so none of the rest is taken. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            sb.append((char) b);
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) break;
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // a closed connection ends its thread
            }
        }, "stand-in-amap");
        t.setDaemon(true);
        t.start();
    }
}
