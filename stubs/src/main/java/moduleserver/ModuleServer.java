/*
 * Stand-in for the photo-tips module server that part 001 (PhotoMate) downloads from. It serves,
 * on 127.0.0.1, the remote index and the module packages the MIDlet asks for under
 * modulesURL + userAgent + "/" + region + "/": any path's last segment names the file.
 * "module_N.bin" is packed on request, in the MIDlet's binary package format, from the files of
 * the folders named module_N in the data folders; a file found in an earlier data folder wins
 * over one of the same name in a later one, so a newer version can overlay a shipped module.
 * Any other name, such as the remote index, is served from the first data folder. GET and POST
 * are answered alike: 200 with Content-Length, or 404.
 *
 * Usage: java moduleserver.ModuleServer PORT DATA_FOLDER... (port 0 picks a free one)
 */
package moduleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleServer {
    private static final Pattern PACKAGE = Pattern.compile("(module_\\d+)\\.bin");

    private final File[] folders;
    private final HttpServer server;

    public ModuleServer(int port, File... folders) throws IOException {
        this.folders = folders;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        Matcher m = PACKAGE.matcher(name);
        if (m.matches()) {
            body = pack(m.group(1));
        } else if (name.length() > 0 && new File(folders[0], name).isFile()) {
            body = Files.readAllBytes(new File(folders[0], name).toPath());
        }
        exchange.getRequestBody().close();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    /** Packs the files of every data folder's module folder, or answers null if there are none. */
    byte[] pack(String module) throws IOException {
        Map<String, File> files = new LinkedHashMap<>();
        for (File folder : folders) {
            File[] list = new File(folder, module).listFiles(File::isFile);
            if (list != null) {
                Arrays.sort(list);
                for (File f : list) {
                    files.putIfAbsent(f.getName(), f);
                }
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        StringBuilder header = new StringBuilder("PhotoMate binary package | <-File information follows-> | ");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (File f : files.values()) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            header.append("Filename: ").append(f.getName()).append(", Size: ").append(bytes.length).append(" | ");
            data.write(bytes);
        }
        header.append("<-Binary data follows-> | ");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.toString().getBytes(StandardCharsets.US_ASCII));
        data.writeTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        File[] folders = new File[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            folders[i - 1] = new File(args[i]);
        }
        ModuleServer s = new ModuleServer(Integer.parseInt(args[0]), folders);
        System.out.println("ModuleServer on 127.0.0.1:" + s.getPort());
    }
}
