/*
 * Stand-in for the Wi-Fi camera device that the wifi/ classes talk to. It is no camera: it
 * listens on the address that the system property hotmac.device.host sets (the app's setting,
 * 10.10.1.1 by default), on the device's three ports, so that the app's code can run here.
 *
 *   15006  sends the greeting hot!@#$%^ and reads what the app answers (start)
 *    8196  answers an HTTP GET with 200, then sends the JPEG files that it was given, one after
 *          another and over again, until the client goes
 *   15002  sends each button signal that it is told: "0" pressed, "1" released
 *
 * By hand: java -Dhotmac.device.host=127.0.0.1 stubs/device/CameraDevice.java a.jpg b.jpg
 * then type 0 or 1 and Enter to press or release the button. Tests start it in their own JVM.
 */
package device;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraDevice implements Closeable {
    private static final String GREETING = "hot!@#$%^";
    private static final long FRAME_GAP_MS = 100;

    private final List<byte[]> frames;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Socket> signalClients = new CopyOnWriteArrayList<>();

    public CameraDevice(String host, List<byte[]> frames) throws IOException {
        this.frames = frames;
        InetAddress address = InetAddress.getByName(host);
        listen(address, 15006, this::greet);
        listen(address, 8196, this::stream);
        listen(address, 15002, signalClients::add);
    }

    public static void main(String[] args) throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (String path : args) {
            frames.add(Files.readAllBytes(Paths.get(path)));
        }
        String host = System.getProperty("hotmac.device.host", "10.10.1.1");
        try (CameraDevice device = new CameraDevice(host, frames)) {
            System.out.println("camera device on " + host + " with " + frames.size() + " frames; type 0 or 1");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    System.out.println("signal " + line.trim() + " to " + device.sendSignal(line.trim()) + " clients");
                }
            }
        }
    }

    /** Sends a button signal to every connected client of port 15002; returns how many got it. */
    public int sendSignal(String signal) {
        int sent = 0;
        for (Socket client : signalClients) {
            try {
                client.getOutputStream().write(signal.getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
                sent++;
            } catch (IOException e) {
                signalClients.remove(client);
            }
        }
        return sent;
    }

    public int signalClientCount() {
        return signalClients.size();
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
        for (Socket client : signalClients) {
            client.close();
        }
        // The port is free only once the thread blocked in accept has let go of it.
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private interface Session {
        void serve(Socket client) throws IOException;
    }

    private void listen(InetAddress address, int port, Session session) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        servers.add(server);
        acceptors.add(daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> {
                        try {
                            session.serve(client);
                        } catch (IOException e) {
                            // the client has gone; greet and stream have closed the socket
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        }));
    }

    private void greet(Socket client) throws IOException {
        try (Socket socket = client) {
            socket.getOutputStream().write(GREETING.getBytes(StandardCharsets.US_ASCII));
            byte[] answer = new byte[50];
            int len = socket.getInputStream().read(answer);
            if (len > 0) {
                System.out.println("app answered: " + new String(answer, 0, len, StandardCharsets.US_ASCII));
            }
        }
    }

    private void stream(Socket client) throws IOException {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            // The request ends with an empty line.
            for (int last = 0, c; (c = in.read()) != -1; last = c == '\r' ? last : c) {
                if (c == '\n' && last == '\n') {
                    break;
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            while (!frames.isEmpty()) {
                for (byte[] frame : frames) {
                    out.write(frame);
                    out.flush();
                    Thread.sleep(FRAME_GAP_MS);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
