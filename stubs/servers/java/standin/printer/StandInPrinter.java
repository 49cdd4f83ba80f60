/*
 * Stand-in for a Wi-Fi 3D printer of the da Vinci Jr. WiFi Pro kind (serial prefix 3FJPW) on
 * loopback. It answers the UDP discovery broadcast on port 18500 and serves the XYZv3 text
 * protocol on a TCP port: many short connections, one command per received chunk. A small state
 * machine stands for the printer: idle is 9511,0; maintenance jobs (load, unload, clean nozzle,
 * calibrate, home, jog, z offset) step through their action codes, one step per status query,
 * and return to idle; an upload (numbered frames) is kept and then "printed", its progress
 * advancing on each status query, with pause, resume and cancel. Settings (buzzer, auto level,
 * z offset, Wi-Fi network) are kept and shown in the status reply.
 * Tests start it in-process; main() runs it alone for the app's start command (arg: TCP port).
 */
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInPrinter implements Closeable {

    public static final int DISCOVERY_PORT = 18500;
    public static final int IDLE = 9511, PRINTING = 9505, PAUSED = 9601;
    private static final String CMD = "XYZv3/";

    public final String name = "StandIn Printer";
    public final String serial;
    private final String model;

    // What is inside the printer; tests may swap them like a user would.
    private String cartridge = "PPP1XTW0000000";
    private int filamentLeft = 240000;
    private int[] errorCodes = {0};

    // Kept settings.
    private int zOffset = 150;
    private boolean buzzer = true, autoLevel = true;
    private String ssid = "StandInNet", password = "", channel = "6";
    private final List<String[]> visibleNetworks = new ArrayList<>(Arrays.asList(
            new String[]{"StandInNet", "6"}, new String[]{"Neighbour", "11"})); // ssid, channel

    // State machine: state, the action codes of the running job, and where it is.
    private int state = IDLE;
    private String job = "";
    private int[] steps = {0};
    private int step;
    private boolean holdLast;
    private int percent;

    // Upload and log.
    private int uploadLeft;
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();
    private final List<Integer> frameSizes = new ArrayList<>();
    private byte[] printFile;
    private final List<String> commands = new ArrayList<>();

    private ServerSocket server;
    private DatagramSocket udp;
    private final List<Socket> clients = new ArrayList<>();

    private StandInPrinter(String serial, String model) {
        this.serial = serial;
        this.model = model;
    }

    /** A da Vinci Jr. WiFi Pro; see the other start for the arguments. */
    public static StandInPrinter start(int tcpPort, boolean discovery) throws IOException {
        return start(tcpPort, discovery, "3FJPWXUS0001234", "dv1JPWA000");
    }

    /**
     * Binds the TCP port on loopback (0 = any free port) and, if asked, the discovery port. The
     * serial's first five characters tell the app the model; model is its product id (p:).
     */
    public static StandInPrinter start(int tcpPort, boolean discovery, String serial, String model) throws IOException {
        StandInPrinter p = new StandInPrinter(serial, model);
        p.server = new ServerSocket();
        p.server.setReuseAddress(true);
        p.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        thread("printer-tcp", p::acceptLoop);
        if (discovery) {
            p.udp = new DatagramSocket(DISCOVERY_PORT); // all interfaces, so broadcasts arrive
            thread("printer-udp", p::discoveryLoop);
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        StandInPrinter p = start(args.length > 0 ? Integer.parseInt(args[0]) : 9100, true);
        System.out.println("Stand-in printer " + p.serial + " on 127.0.0.1:" + p.port()
                + ", discovery on UDP " + DISCOVERY_PORT);
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- what tests look at or change ----

    public synchronized int state() {
        return state;
    }

    public synchronized int zOffset() {
        return zOffset;
    }

    public synchronized boolean buzzer() {
        return buzzer;
    }

    public synchronized boolean autoLevel() {
        return autoLevel;
    }

    public synchronized String ssid() {
        return ssid;
    }

    /** The bytes of the last completed upload, or null. */
    public synchronized byte[] printFile() {
        return printFile;
    }

    /** Payload sizes of the frames of the last upload, in order. */
    public synchronized List<Integer> frameSizes() {
        return new ArrayList<>(frameSizes);
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized void insertCartridge(String cartridgeSerial, int left) {
        cartridge = cartridgeSerial;
        filamentLeft = left;
    }

    public synchronized void setErrorCodes(int... codes) {
        errorCodes = codes;
    }

    /** Starts printing a file from the printer's own storage, as from its panel. */
    public synchronized void printFromStorage(byte[] file) {
        if (state != IDLE) return;
        printFile = file;
        begin("print", PRINTING, new int[]{0}, true);
        percent = 0;
    }

    // ---- network ----

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void discoveryLoop() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!text.trim().equals("XYZPRINTER")) continue;
                String reply = "ok\n127.0.0.1\n" + port() + "\n" + name + "\n1.1.1\n" + serial + "\n";
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                thread("printer-conn", () -> serve(s));
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        boolean framesFollow = false;
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) >= 0) {
                String chunk = new String(buf, 0, n, StandardCharsets.UTF_8);
                for (String cmd : chunk.split("(?=" + CMD + ")")) {
                    if (cmd.isEmpty()) continue;
                    String reply = handle(cmd);
                    if (reply != null) {
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                    // after an accepted upload command the file follows as frames
                    framesFollow = cmd.contains("upload=") && uploading();
                    while (framesFollow) {
                        out.write(frame(new DataInputStream(in)));
                        out.flush();
                        framesFollow = uploading();
                    }
                }
            }
        } catch (IOException ignored) {
            // clients close at once or reset; that ends this connection only
        } finally {
            if (framesFollow) {
                synchronized (this) {
                    uploadLeft = 0;
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    private synchronized boolean uploading() {
        return uploadLeft > 0;
    }

    /** Reads one frame: packet number, payload length, payload, 4 reserved bytes (all big-endian). */
    private byte[] frame(DataInputStream in) throws IOException {
        int num = in.readInt();
        int len = in.readInt();
        byte[] payload = new byte[len];
        in.readFully(payload);
        in.readInt();
        synchronized (this) {
            if (num != frameSizes.size() || len > uploadLeft) {
                uploadLeft = 0;
                return "error\n".getBytes(StandardCharsets.UTF_8);
            }
            upload.write(payload, 0, len);
            frameSizes.add(len);
            uploadLeft -= len;
        }
        return "ok\n".getBytes(StandardCharsets.UTF_8);
    }

    // ---- commands ----

    synchronized String handle(String cmd) {
        commands.add(cmd);
        if (commands.size() > 500) commands.remove(0);
        if (!cmd.startsWith(CMD)) return null;
        String c = cmd.substring(CMD.length()).trim();
        if (c.equals("query=a")) {
            String reply = status();
            advance();
            return reply;
        }
        if (c.equals("query=z")) {
            if (job.equals("zoffset")) idle();
            return "z:" + zOffset + "\n$\n";
        }
        if (c.equals("query=W")) return "W:" + networks() + "\n";
        if (c.startsWith("upload=")) {
            int len;
            try {
                len = Integer.parseInt(c.substring(c.indexOf(',') + 1));
            } catch (NumberFormatException e) {
                return "error\n";
            }
            if (state != IDLE || len <= 0) return "error\n";
            upload.reset();
            frameSizes.clear();
            uploadLeft = len;
            return "ok\n";
        }
        if (c.equals("uploadDidFinish")) {
            if (upload.size() == 0 || uploadLeft != 0) return "error\n";
            byte[] file = upload.toByteArray();
            upload.reset();
            printFromStorage(file);
            return "ok\n";
        }
        if (c.startsWith("config=")) config(c.substring(7));
        else if (c.startsWith("action=")) action(c.substring(7));
        return null;
    }

    private void config(String c) {
        if (c.equals("print:[pause]") && state == PRINTING) state = PAUSED;
        else if (c.equals("print:[resume]") && state == PAUSED) state = PRINTING;
        else if (c.equals("print:[cancel]") && (state == PRINTING || state == PAUSED)) idle();
        else if (c.startsWith("buzzer:")) buzzer = c.endsWith(":on");
        else if (c.startsWith("autolevel:")) autoLevel = c.endsWith(":on");
        else if (c.equals("restoredefault:on")) {
            buzzer = true;
            autoLevel = true;
            zOffset = 150;
        } else if (c.matches("zoffset:set\\[\\d+]")) {
            moveZ(Integer.parseInt(c.substring(12, c.length() - 1)));
        } else if (c.startsWith("ssid:[") && c.endsWith("]")) {
            String[] p = c.substring(6, c.length() - 1).split(",", -1);
            if (p.length == 3) {
                ssid = p[0];
                password = p[1];
                channel = p[2];
            }
        }
    }

    private void action(String a) {
        if (a.equals("load:new") || a.equals("load:retry")) begin("load", 9530, new int[]{10, 12}, false);
        else if (a.equals("unload:new")) begin("unload", 9531, new int[]{20, 22}, false);
        else if (a.equals("cleannozzle:new")) begin("clean", 9536, new int[]{50, 52}, true);
        else if (a.equals("calibratejr:new")) begin("calibrate", 9535, new int[]{40, 41}, true);
        else if (a.equals("home")) begin("home", 9534, new int[]{5, 6}, false);
        else if (a.startsWith("jog:")) begin("jog", 9532, new int[]{30, 31}, false);
        else if (a.equals("zoffset:up")) moveZ(zOffset + 5);
        else if (a.equals("zoffset:down")) moveZ(zOffset - 5);
        else if (a.equals("load:cancel") || a.equals("unload:cancel") || a.equals("cleannozzle:cancel")) {
            if (job.equals(a.substring(0, a.indexOf(':')).replace("cleannozzle", "clean"))) idle();
        } else if (a.startsWith("calibratejr:")) {
            String c = a.substring(12);
            boolean running = job.equals("calibrate");
            if (c.equals("detectorok") && running) steps(new int[]{43, 44}, true);
            else if (c.equals("release") && running) {
                // the end of a run; after an unfinished one a cancel may still follow
                boolean finished = steps[step] == 44;
                idle();
                if (!finished) job = "calibrate-released";
            } else if (c.equals("cancel") && (running || job.equals("calibrate-released"))) {
                // a cancelled run is reported as ended (44) until the next release
                job = "calibrate";
                state = 9535;
                steps(new int[]{44}, true);
            }
        }
    }

    /** The z offset moves only when the printer is free; query=z then reports it and ends the move. */
    private void moveZ(int value) {
        if (state != IDLE && !job.equals("zoffset")) return;
        zOffset = value;
        begin("zoffset", 9540, new int[]{80}, true);
    }

    private void begin(String newJob, int newState, int[] codes, boolean hold) {
        if (state != IDLE && !job.equals(newJob)) return; // busy with something else
        job = newJob;
        state = newState;
        steps(codes, hold);
    }

    private void steps(int[] codes, boolean hold) {
        steps = codes;
        step = 0;
        holdLast = hold;
    }

    private void idle() {
        job = "";
        state = IDLE;
        steps(new int[]{0}, true);
        percent = 0;
    }

    /** One status query moves the running job one step on. */
    private void advance() {
        if (state == PRINTING) {
            if (percent >= 100) idle();
            else percent += 10;
        } else if (state != IDLE && state != PAUSED && !job.equals("zoffset")) {
            if (step < steps.length - 1) step++;
            else if (!holdLast) idle();
        }
    }

    private String status() {
        boolean hot = state != IDLE && !job.equals("zoffset") && !job.equals("jog") && !job.equals("home");
        StringBuilder e = new StringBuilder();
        for (int code : errorCodes) e.append(e.length() > 0 ? "," : "").append(code);
        return "j:" + state + "," + (state == PRINTING || state == PAUSED ? 0 : steps[step]) + "\n"
                + "n:" + name + "\n"
                + "i:" + serial + "\n"
                + "p:" + model + "\n"
                + "v:1.1.1,1.2.3,2.0.0\n"
                + "w:1," + cartridge + "\n"
                + "f:1," + filamentLeft + "\n"
                + "t:1," + (hot ? 210 : 28) + "\n"
                + "b:" + (state == PRINTING ? 60 : 25) + "\n"
                + "e:" + e + "\n"
                + "d:" + percent + "," + percent * 6 + ",600\n"
                + "L:1,5000,3000\n"
                + "o:p8,t1,c1," + (autoLevel ? "a+" : "a-") + "\n"
                + "s:{\"fm\":\"1\",\"fd\":\"1\",\"sd\":\"yes\",\"eh\":\"0\",\"of\":\"1\",\"buzzer\":\""
                + (buzzer ? "on" : "off") + "\",\"dr\":{\"top\":\"off\",\"front\":\"off\"}}\n"
                + "X:AB,1-2-3-4-5-6-77\n"
                + "c:{0,0,0,0,0,0,0,0,0,1.0,2.0,3.0}\n"
                + "4:{\"wlan\":{\"ip\":\"127.0.0.1\",\"ssid\":\"" + plain(ssid) + "\",\"channel\":"
                + (channel.matches("\\d+") ? channel : "0") + ",\"MAC\":\"00:11:22:33:44:55\",\"rssiValue\":-40}}\n"
                + "P:0,10,20,30,40\n"
                + "$\n";
    }

    private String networks() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < visibleNetworks.size(); i++) {
            String[] n = visibleNetworks.get(i);
            sb.append(i > 0 ? "," : "").append("{\"ssid\":\"").append(plain(n[0])).append("\",\"channel\":\"")
                    .append(n[1]).append("\",\"security\":\"WPA2\",\"isPW\":\"true\"}");
        }
        return sb.append("]").toString();
    }

    /** Keeps a value inside the character set the app's status parser reads. */
    private static String plain(String s) {
        return s.replaceAll("[^\\w .:,+\\-]", "_");
    }
}
