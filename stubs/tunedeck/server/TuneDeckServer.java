/*
 * Stand-in for the TuneDeck server, which can't be had. It answers the client's
 * servlet requests from a catalogue held in a data folder:
 *   version, upgrade (three lines), banner.png, account (the login that activation answers),
 *   audio/<channel>/<stream>.mp3, video/<channel>/<video>/ (*.amr clips, *.png frames),
 *   user/<login>/audio/<clip>.mp3, user/<login>/video/<video>/,
 *   clips/<language>/<singer>/<song>.mp3, videoclips/<clip>.3gp.
 * Stream addresses are ports on 127.0.0.1 opened for one request each; any other path
 * serves the data folder's file of that name.
 * Start: java -cp target/classes tunedeck.server.TuneDeckServer <port> <data folder>
 */
package tunedeck.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TuneDeckServer implements HttpHandler {

    /** Bytes of an audio stream chunk. */
    static final int CHUNK = 1000;

    private final File data;
    private final Random random = new Random();
    private HttpServer http;

    public TuneDeckServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = new TuneDeckServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("TuneDeck server stand-in on 127.0.0.1:" + port);
    }

    /** Starts serving on loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/servlet/")) {
            body = answer(path.substring(9), query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Host")).getBytes("ISO-8859-1");
        } else {
            File file = new File(data, path);
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** The reply to a servlet request; empty for none. */
    String answer(String servlet, Map<String, String> q, String host) throws IOException {
        String user = "user/" + q.get("user");
        if (servlet.equals("Request3Adply")) {
            String login = text("account");
            return login == null ? "" : login.trim() + "|" + (100000 + random.nextInt(900000)) + "|";
        } else if (servlet.equals("RequestMSAdply")) {
            return top(q, host, names(new File(data, "audio"), true));
        } else if (servlet.equals("RequestSAdply")) {
            return names(new File(data, "audio/" + q.get("lang")), false);
        } else if (servlet.equals("RequestSLdply")) {
            return audio(find(new File(data, "audio"), q.get("stream") + ".mp3"), q);
        } else if (servlet.equals("RequestMVSAdply")) {
            return top(q, host, names(new File(data, "video"), true));
        } else if (servlet.equals("RequestVSAdply")) {
            return names(new File(data, "video/" + q.get("lang")), true);
        } else if (servlet.equals("RequestVSLdply")) {
            return video(find(new File(data, "video"), q.get("stream")), q);
        } else if (servlet.equals("RequestUAC")) {
            return names(new File(data, user + "/audio"), false);
        } else if (servlet.equals("RequestUACL")) {
            return audio(new File(data, user + "/audio/" + q.get("channel") + ".mp3"), q);
        } else if (servlet.equals("RequestUVC")) {
            return names(new File(data, user + "/video"), true);
        } else if (servlet.equals("RequestUVCL")) {
            return video(new File(data, user + "/video/" + q.get("channel")), q);
        } else if (servlet.equals("RequestLdply")) {
            return top(q, host, names(new File(data, "clips"), true));
        } else if (servlet.equals("RequestSTdply")) {
            return names(new File(data, "clips/" + q.get("songlang")), true);
        } else if (servlet.equals("RequestSdply")) {
            return names(new File(data, "clips/" + q.get("lang") + "/" + q.get("type")), false);
        } else if (servlet.equals("RequestVAdply")) {
            return top(q, host, names(new File(data, "videoclips"), false));
        } else if (servlet.equals("RequestCLdply")) {
            File file = "video".equals(q.get("type")) ? new File(data, "videoclips/" + q.get("clip") + ".3gp")
                    : find(new File(data, "clips"), q.get("clip") + ".mp3");
            if (file == null || !file.isFile()) {
                return "";
            }
            String relative = data.toURI().relativize(file.toURI()).getRawPath();
            return "http://" + host + "/" + relative + "|";
        }
        return "";
    }

    /** A top-level list, led by the upgrade message when the client's version is not current, else by the banner. */
    private String top(Map<String, String> q, String host, String list) throws IOException {
        String current = text("version");
        if (list.length() == 0) {
            return list;
        } else if (current != null && !current.trim().equals(q.get("version"))) {
            String upgrade = text("upgrade");
            String[] lines = Arrays.copyOf((upgrade == null ? "" : upgrade).split("\n"), 3);
            return "upgrade*" + lines[0] + "*" + lines[1] + "*" + lines[2] + "*" + list;
        } else if (new File(data, "banner.png").isFile()) {
            return "image*http://" + host + "/banner.png*" + list;
        }
        return list;
    }

    /** The names in a folder, each followed by '|': its folders, or its files without extension. */
    private static String names(File folder, boolean folders) {
        String[] entries = folder.list();
        StringBuilder list = new StringBuilder();
        if (entries != null) {
            Arrays.sort(entries);
            for (String name : entries) {
                if (new File(folder, name).isDirectory() == folders && !name.startsWith(".")) {
                    list.append(folders ? name : name.substring(0, name.lastIndexOf('.'))).append('|');
                }
            }
        }
        return list.toString();
    }

    /** The first file or folder of that name under a folder. */
    private static File find(File folder, String name) {
        File[] entries = folder.listFiles();
        if (entries == null) {
            return null;
        }
        Arrays.sort(entries);
        for (File entry : entries) {
            File found = entry.getName().equals(name) ? entry : find(entry, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An mp3 as the client reads it: chunks of "length\n bytes", the first holding the ID3 tag, then '\r'. */
    private String audio(File mp3, Map<String, String> q) throws IOException {
        if (mp3 == null || !mp3.isFile()) {
            return "";
        }
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        int first = CHUNK;
        if (bytes.length > 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
            first = Math.max(CHUNK, 10 + ((bytes[6] & 0x7F) << 21 | (bytes[7] & 0x7F) << 14
                    | (bytes[8] & 0x7F) << 7 | (bytes[9] & 0x7F)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0, n = first; offset < bytes.length; offset += n, n = CHUNK) {
            n = Math.min(n, bytes.length - offset);
            out.write((n + "\n").getBytes("ISO-8859-1"));
            out.write(bytes, offset, n);
        }
        out.write('\r');
        String name = mp3.getName().substring(0, mp3.getName().length() - 4);
        return "true".equals(q.get("r")) ? "rtsp://" + serve(out.toByteArray()) + "/" + name + "|"
                : serve(out.toByteArray()) + "|";
    }

    /**
     * A video folder as the client reads it: its first two AMR clips as "length\n bytes", then
     * in name order its PNG frames as "length\n bytes" and further clips as "\n length\n bytes", then "\r\n".
     */
    private String video(File folder, Map<String, String> q) throws IOException {
        if (folder == null || !folder.isDirectory()) {
            return "";
        }
        File[] files = folder.listFiles();
        Arrays.sort(files);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pass = 0; pass < 2; pass++) {
            int clip = 0;
            for (File file : files) {
                boolean amr = file.getName().endsWith(".amr");
                boolean lead = amr && clip++ < 2;
                if (pass == 0 ? lead : (!lead && (amr || file.getName().endsWith(".png")))) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    out.write(((pass == 1 && amr ? "\n" : "") + bytes.length + "\n").getBytes("ISO-8859-1"));
                    out.write(bytes);
                }
            }
        }
        out.write("\r\n".getBytes("ISO-8859-1"));
        byte[] content = out.toByteArray();
        if ("true".equals(q.get("r"))) {
            return "rtsp://" + serve(content) + "/" + folder.getName() + "|rtsp://" + serve(content) + "/"
                    + folder.getName() + "|";
        }
        return serve(content) + "|";
    }

    /** Opens a loopback port that sends the content to the one client that connects, then closes. Returns host:port. */
    protected String serve(final byte[] content) throws IOException {
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        listener.setSoTimeout(120000);
        Thread sender = new Thread() {
            public void run() {
                try {
                    Socket socket = listener.accept();
                    socket.getOutputStream().write(content);
                    socket.close();
                } catch (IOException e) {
                    // nobody came, or the client went away
                } finally {
                    try {
                        listener.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        sender.setDaemon(true);
        sender.start();
        return "127.0.0.1:" + listener.getLocalPort();
    }

    private String text(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
