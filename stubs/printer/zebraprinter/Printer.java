// Stand-in for a Zebra label printer (a device): takes raw ZPL on 127.0.0.1 (port 9100, --port N, 0 = any
// free port) as a network printer does, and prints each label it receives on standard output, one line
// each. It answers ^HW with a listing of its stored formats and ^HF with a stored format, and stores the
// formats sent to it with ^DF; it holds E:PRICE.ZPL, with the fields SKU, Description and Price.
package zebraprinter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class Printer {
    static final Map<String, String> formats = new ConcurrentSkipListMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length == 2 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 9100;
        formats.put("E:PRICE.ZPL", "^XA^DFE:PRICE.ZPL^FS^FO30,30^A0N,30,30^FN1\"SKU\"^FS"
                + "^FO30,70^A0N,30,30^FN2\"Description\"^FS^FO30,110^A0N,40,40^FN3\"Price\"^FS^XZ");
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Zebra printer stand-in listening on 127.0.0.1:" + listener.getLocalPort());
        System.out.flush();
        while (true) {
            Socket socket = listener.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /** Reads ZPL formats (^XA … ^XZ) off the connection; what stands outside them is ignored, as a printer does. */
    static void serve(Socket socket) {
        try (socket) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            StringBuilder received = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                received.append(buffer, 0, n);
                for (int end; (end = received.indexOf("^XZ")) >= 0; received.delete(0, end + 3)) {
                    int start = received.indexOf("^XA");
                    if (start >= 0 && start < end) out.write(answer(received.substring(start, end + 3)).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException ex) {
            // the other side went away
        }
    }

    static String answer(String zpl) {
        if (zpl.contains("^HW")) {
            StringBuilder listing = new StringBuilder("\u0002\r\n");
            formats.forEach((name, format) -> listing.append("* ").append(name).append(' ').append(format.length()).append("\r\n"));
            return listing.append("\u0003\r\n").toString();
        }
        if (zpl.contains("^HF")) {
            String format = formats.get(zpl.substring(zpl.indexOf("^HF") + 3, zpl.indexOf("^XZ")).trim().toUpperCase());
            return format == null ? "" : format;
        }
        if (zpl.contains("^DF")) {
            formats.put(zpl.substring(zpl.indexOf("^DF") + 3, zpl.indexOf("^", zpl.indexOf("^DF") + 3)).toUpperCase(), zpl);
        } else {
            System.out.println(zpl);
            System.out.flush();
        }
        return "";
    }
}
