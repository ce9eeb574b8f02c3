/*
 * Stand-in for the ICQ client library, which no package registry serves: only the members this
 * library calls, speaking the line protocol of the stand-in server in stubs/icqstandin (LOGIN,
 * XSTATUS, MESSAGE over TCP, UTF-8), not the real ICQ network protocol.
 */
package ru.caffeineim.protocols.icq.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.caffeineim.protocols.icq.integration.events.LoginErrorEvent;
import ru.caffeineim.protocols.icq.integration.listeners.OurStatusListener;

public class OscarConnection {

    private final String host;
    private final int port;
    private final String uin;
    private final String password;
    private final List<OurStatusListener> listeners = new CopyOnWriteArrayList<OurStatusListener>();
    private Socket socket;
    private Writer out;
    private volatile boolean closed;

    public OscarConnection(String host, int port, String uin, String password) {
        this.host = host;
        this.port = port;
        this.uin = uin;
        this.password = password;
    }

    public void addOurStatusListener(OurStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Connects and sends the login; the answer and everything after it is read on a thread of its
     * own, which tells the listeners.
     */
    public void connect() throws IOException {
        socket = new Socket(host, port);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        send("LOGIN " + uin + " " + password);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read(in);
            }
        }, "oscar-reader-" + uin);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(BufferedReader in) {
        Exception failure = null;
        try {
            String answer = in.readLine();
            if (answer == null || answer.startsWith("ERROR")) {
                String message = answer == null ? "connection closed" : answer.substring(5).trim();
                for (OurStatusListener l : listeners) {
                    l.onAuthorizationFailed(new LoginErrorEvent(message));
                }
                close();
                return;
            }
            for (OurStatusListener l : listeners) {
                l.onLogin();
            }
            while (in.readLine() != null) {
                // the server sends nothing more; a line is read only to notice the close
            }
        } catch (IOException e) {
            failure = e;
        }
        if (!closed) {
            for (OurStatusListener l : listeners) {
                l.onLogout(failure);
            }
        }
    }

    /** Sends one command line. */
    public synchronized void send(String line) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(line + "\n");
        out.flush();
    }

    public void close() {
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
