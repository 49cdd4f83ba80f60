/*
 * Stand-in for the push-notification subscription server that the app's TcpClientSocket talks to
 * (MainActivity.SendRegistration), which can't be had here. TCP on loopback: each connection
 * carries one request, the Base64 of a NotificationJsonRequest JSON followed by '$'
 * (line breaks inside the Base64 are allowed, as older Android encoders add them). Subscription 1
 * subscribes the device (RegistrationID, else the member) to the listed printers, 2 unsubscribes
 * them; the subscriptions are kept in memory. The reply is plain JSON text, which the client reads
 * undecoded. Start in-process: new PushServer(port).start() ... stop(); port 0 picks a free one.
 */
package standin.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushServer {

    public static final int DEFAULT_PORT = 18601;

    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Device (RegistrationID, or "member:<MemberID>") -> subscribed printer serial numbers. */
    private final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();

    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        executor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    executor.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Start command: java standin.push.PushServer [port]. */
    public static void main(String[] args) throws IOException {
        PushServer s = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.start();
        System.out.println("stand-in push server on 127.0.0.1:" + s.getPort());
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '$'; ) buf.write(b);
            String reply = handle(new String(buf.toByteArray(), StandardCharsets.US_ASCII));
            socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized String handle(String base64) {
        JsonObject request;
        try {
            String text = new String(Base64.getMimeDecoder().decode(base64.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            received.add(text);
            request = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply("Error", "payload is not Base64 JSON", null);
        }
        String device = str(request, "RegistrationID");
        if (device == null && str(request, "MemberID") != null) device = "member:" + str(request, "MemberID");
        int subscription = request.has("Subscription") ? request.get("Subscription").getAsInt() : 0;
        if (device == null || !request.has("PrinterID") || (subscription != 1 && subscription != 2))
            return reply("Error", "RegistrationID or MemberID, PrinterID and Subscription 1 or 2 are required", null);
        Set<String> printers = subscriptions.computeIfAbsent(device, k -> new LinkedHashSet<>());
        for (JsonElement p : request.getAsJsonArray("PrinterID")) {
            if (subscription == 1) printers.add(p.getAsString());
            else printers.remove(p.getAsString());
        }
        if (printers.isEmpty()) subscriptions.remove(device);
        return reply("OK", subscription == 1 ? "subscribed" : "unsubscribed", printers);
    }

    private static String reply(String result, String message, Set<String> printers) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Message", message);
        if (printers != null) {
            JsonArray a = new JsonArray();
            for (String p : printers) a.add(p);
            o.add("PrinterID", a);
        }
        return o.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    /** The printers a device (its RegistrationID, or "member:<MemberID>") is subscribed to. */
    public synchronized Set<String> printersOf(String device) {
        Set<String> p = subscriptions.get(device);
        return p == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(p);
    }

    /** The devices with at least one subscription. */
    public synchronized Set<String> devices() {
        return new LinkedHashSet<>(subscriptions.keySet());
    }

    /** The decoded request texts, in order of arrival. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }
}
