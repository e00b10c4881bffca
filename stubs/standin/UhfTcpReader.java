package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in: a URx UHF reader on the network, not a real one. A TCP server on this machine's loopback address, on the
 * port the run asks for (0 = any free port, read back with port()), whose connections are answered by one
 * {@link UhfFrameReader}: the host that connected last holds the line.
 */
public class UhfTcpReader implements AutoCloseable {

    public final UhfFrameReader reader = new UhfFrameReader();
    private final ServerSocket server;
    private volatile Socket client;

    public UhfTcpReader(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) serve(server.accept());
            } catch (IOException closed) {
                // the reader was closed
            }
        }, "stand-in reader " + port());
        accept.setDaemon(true);
        accept.start();
    }

    /** The address to dial: the loopback address. */
    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        client = socket;
        Thread thread = new Thread(() -> {
            UhfFrameReader.Line line = frame -> {
                try {
                    OutputStream out = socket.getOutputStream();
                    synchronized (out) {
                        out.write(frame);
                    }
                } catch (IOException lost) {
                    // the host went away; its read loop below ends the connection
                }
            };
            reader.connect(line);
            byte[] buffer = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) reader.feed(buffer, n);
            } catch (IOException lost) {
                // the connection ended
            }
            reader.disconnect(line);
        }, "stand-in reader line");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket socket = client;
        if (socket != null) socket.close();
    }
}
