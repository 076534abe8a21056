// Stand-in for the back-office server ("AccuServer"): TLS on 127.0.0.1, one request and one reply per connection.
package accuserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public final class AccuServer {
    private static final char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD".toCharArray();
    private static final byte[] END_OF_REQUEST = "</POSServerRequest>".getBytes(StandardCharsets.US_ASCII);
    private static final int MAX_REQUEST = 32 * 1024 * 1024;

    private final SSLServerSocket listener;
    private final BackOffice office;

    private AccuServer(SSLServerSocket listener, BackOffice office) {
        this.listener = listener;
        this.office = office;
    }

    public static AccuServer start(int port, File dataFile) throws Exception {
        if (!dataFile.isFile())
            throw new FileNotFoundException("AccuServer data file not found: " + dataFile);
        BackOffice office = new BackOffice(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile(dataFile))) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        // the JDK's TLS named, so a provider a test runtime registers (BouncyCastle under Robolectric) is not picked
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, KEYSTORE_PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLServerSocket listener = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        listener.setWantClientAuth(true);
        AccuServer server = new AccuServer(listener, office);
        Thread acceptor = new Thread(server::acceptLoop, "AccuServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private static File keyStoreFile(File dataFile) {
        File beside = new File(dataFile.getAbsoluteFile().getParentFile(), "server.p12");
        return beside.isFile() ? beside : new File("stubs/server/server.p12");
    }

    public int port() {
        return listener.getLocalPort();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread worker = new Thread(() -> serve(socket), "AccuServer-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (listener.isClosed())
                    return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(120000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            boolean complete = false;
            try {
                while (!complete && request.size() < MAX_REQUEST) {
                    int n = in.read(buffer);
                    if (n < 0)
                        break;
                    int from = Math.max(0, request.size() - END_OF_REQUEST.length);
                    request.write(buffer, 0, n);
                    complete = indexOf(request.toByteArray(), END_OF_REQUEST, from) >= 0;
                }
            } catch (SocketTimeoutException e) {
                // answer what arrived
            }
            if (request.size() == 0)
                return;
            String body;
            try {
                body = office.handle(request.toString(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                e.printStackTrace();
                body = "<Status>ERROR</Status>";
            }
            OutputStream out = s.getOutputStream();
            out.write(("<POSServerReply>" + body + "</POSServerReply>").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // a bare TCP probe, a failed handshake or a peer that went away
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer: for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        int port = 10000;
        File data = new File("stubs/server/data.xml");
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length)
                throw new IllegalArgumentException("usage: AccuServer [--port N] [--data FILE]");
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data"))
                data = new File(args[i + 1]);
            else
                throw new IllegalArgumentException("usage: AccuServer [--port N] [--data FILE]");
        }
        AccuServer server = start(port, data);
        System.out.println("AccuServer stand-in listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
