/*
 * Stand-in for an ICQ login server, which can't be had here: a small TCP server for this
 * machine that speaks the line protocol of the client stand-in in stubs/ru/caffeineim. It answers
 * LOGIN with OK or ERROR from the accounts it is given, and prints every message it receives as
 * "message to <uin>: <text>".
 *
 * Run: java -cp target/classes icqstandin.IcqStandInServer <port> <uin:password> [<uin:password> ...]
 */
package icqstandin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IcqStandInServer {

    private final ServerSocket serverSocket;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final PrintStream out;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

    public IcqStandInServer(int port, String[] accounts, PrintStream out) throws IOException {
        for (String account : accounts) {
            int colon = account.indexOf(':');
            this.accounts.put(account.substring(0, colon), account.substring(colon + 1));
        }
        this.out = out;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Accepts clients on a thread of its own, one thread a client. */
    public void start() {
        Thread acceptor = new Thread(this::accept, "icq-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = serverSocket.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "icq-stand-in-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer w = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String[] login = String.valueOf(in.readLine()).split(" ", 3);
            if (login.length < 3 || !login[0].equals("LOGIN")) {
                w.write("ERROR login expected\n");
            } else if (!accounts.containsKey(login[1])) {
                w.write("ERROR unknown uin\n");
            } else if (!accounts.get(login[1]).equals(login[2])) {
                w.write("ERROR wrong password\n");
            } else {
                w.write("OK\n");
                w.flush();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("MESSAGE ")) {
                        String[] parts = line.split(" ", 3);
                        out.println("message to " + parts[1] + ": " + unescape(parts.length > 2 ? parts[2] : ""));
                        out.flush();
                    }
                }
            }
            w.flush();
        } catch (IOException e) {
            // the client is gone
        } finally {
            clients.remove(client);
        }
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                sb.append(c == 'n' ? '\n' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Stops accepting and closes every client's socket, so each client sees a logout. */
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    public static void main(String[] args) throws IOException {
        String[] accounts = new String[args.length - 1];
        System.arraycopy(args, 1, accounts, 0, accounts.length);
        new IcqStandInServer(Integer.parseInt(args[0]), accounts, System.out).accept();
    }
}
