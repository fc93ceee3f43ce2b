/*
 * Relays TCP over loopback: an accept thread pairs each phone connection with a new connection to
 * the broker's port, and two threads copy bytes each way. Two volatile flags, read by those
 * threads, decide whether bytes pass and whether new connections are kept. Tests point the app at
 * uri() in place of the broker.
 */
package com.brararen.deeme.comments;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's network path to the broker, which the host controls: a TCP relay that can go quiet
 * (bytes vanish, as when the network drops unnoticed), be cut (connections close and new ones
 * fail) and be restored.
 */
final class Link {
    private final ServerSocket listener;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean passing = true;
    /**
     * up is checked only when a connection is accepted, passing on every chunk read.
     */
    private volatile boolean up = true;

    Link(String broker) throws IOException {
        // Only the broker URI's port is used; both ends are always on loopback.
        final int port = URI.create(broker).getPort();
        // Port 0 lets the system pick a free port, which uri() then reports.
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        thread(() -> {
            while (true) {
                Socket phone = listener.accept();
                // While cut, connections are accepted and closed at once, so the phone's connect
                // attempts fail.
                if (!up) {
                    phone.close();
                    continue;
                }
                Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
                sockets.add(phone);
                sockets.add(server);
                thread(() -> relay(phone.getInputStream(), server.getOutputStream()));
                thread(() -> relay(server.getInputStream(), phone.getOutputStream()));
            }
        });
    }

    String uri() {
        return "tcp://127.0.0.1:" + listener.getLocalPort();
    }

    void quiet() {
        // The sockets stay open and bytes are read and dropped, so neither end sees a close.
        passing = false;
    }

    void cut() throws IOException {
        up = false;
        // Closing each socket makes the relay threads' blocked reads or writes throw, which
        // thread() swallows.
        for (Socket socket : sockets) {
            socket.close();
        }
        sockets.clear();
    }

    void restore() {
        up = true;
        passing = true;
    }

    private void relay(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            // read returns -1 at end of stream, ending the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (passing) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            // Closing the output passes the end of stream on to the other side.
            out.close();
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void thread(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException closed) {
                // The link was cut.
            }
        });
        // Daemon threads let the JVM exit while relays are still blocked.
        thread.setDaemon(true);
        thread.start();
    }
}
