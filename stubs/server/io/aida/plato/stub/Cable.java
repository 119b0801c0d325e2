/*
 * Stand-in for the Plato server's Action Cable endpoint (GET /cable, upgraded to a WebSocket; channel
 * ConversationChannel with a conversation_id), which the JDK's HttpServer can't serve: this front takes the server's
 * port, answers connections that open with "GET /cable" itself and passes every other connection through to the
 * HttpServer. A subscription is confirmed when the Authorization header's user is in the conversation; each new
 * message of that conversation is then sent to it as a JSON string. A connection that opens with a TLS handshake is
 * answered as HTTPS (the certificate of stubs/tls.p12, for 127.0.0.1), which the AWS SDK's clients need (see README).
 */
package io.aida.plato.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Cable {
    private record Subscriber(OutputStream out, String identifier, String conversationId) {
    }

    private final ServerSocket front;
    private final int backend;
    private final BiPredicate<String, String> member;
    private final List<Subscriber> subscribers = new ArrayList<>();
    private static javax.net.ssl.SSLSocketFactory tlsFactory;

    /** Listens on the port; member(authorization, conversation id) tells whether a subscription is allowed. */
    Cable(int port, int backend, BiPredicate<String, String> member) throws IOException {
        this.front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.backend = backend;
        this.member = member;
        start(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    start(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int getPort() {
        return front.getLocalPort();
    }

    void stop() throws IOException {
        front.close();
    }

    /** Sends a new message of a conversation to its subscribers. */
    synchronized void broadcast(String conversationId, String message) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.conversationId().equals(conversationId)) {
                JsonObject data = new JsonObject();
                data.addProperty("identifier", subscriber.identifier());
                data.addProperty("message", message);
                send(subscriber.out(), 0x1, data.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void start(Runnable job) {
        Thread thread = new Thread(job, "stub-cable");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket client) {
        try (client; Socket server = new Socket()) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int first = in.read();
            if (first == 0x16) {
                // a TLS handshake: the same port answers HTTPS
                javax.net.ssl.SSLSocket tls = (javax.net.ssl.SSLSocket) tls().createSocket(client, new java.io.ByteArrayInputStream(new byte[]{0x16}), true);
                tls.setUseClientMode(false);
                in = tls.getInputStream();
                out = tls.getOutputStream();
            } else {
                head.write(first);
            }
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String request = head.toString(StandardCharsets.ISO_8859_1);
            if (request.startsWith("GET /cable")) {
                cable(request, in, out);
                return;
            }
            server.connect(new java.net.InetSocketAddress("127.0.0.1", backend));
            server.getOutputStream().write(head.toByteArray());
            InputStream rest = in;
            start(() -> {
                try {
                    rest.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException ignored) {
                    // the other side closed
                }
            });
            server.getInputStream().transferTo(out);
            out.flush();
        } catch (IOException ignored) {
            // the connection ended
        }
    }

    /** The server side of TLS with the key of stubs/tls.p12 (JSSE's own, whatever provider the JVM prefers). */
    private static synchronized javax.net.ssl.SSLSocketFactory tls() throws IOException {
        if (tlsFactory == null) {
            try (InputStream file = java.nio.file.Files.newInputStream(java.nio.file.Paths.get("stubs/tls.p12"))) {
                java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
                keys.load(file, "plato-stub".toCharArray());
                javax.net.ssl.KeyManagerFactory managers = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                managers.init(keys, "plato-stub".toCharArray());
                javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
                context.init(managers.getKeyManagers(), null, null);
                tlsFactory = context.getSocketFactory();
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tlsFactory;
    }

    private void cable(String request, InputStream in, OutputStream out) throws IOException {
        String authorization = header(request, "Authorization");
        try {
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((header(request, "Sec-WebSocket-Key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            // The 101 reply names no Sec-WebSocket-Protocol, whereas Rails Action Cable picks
            // actioncable-v1-json from the client's offered protocols and echoes it.
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        // Only the welcome is sent here; Rails Action Cable also sends a ping message every few
        // seconds, which this stub never does.
        send(out, 0x1, "{\"type\":\"welcome\"}".getBytes(StandardCharsets.UTF_8));
        try {
            while (true) {
                int first = in.read();
                int second = in.read();
                if (first < 0 || second < 0) {
                    return;
                }
                long length = second & 0x7f;
                if (length >= 126) {
                    length = new java.math.BigInteger(1, in.readNBytes(length == 126 ? 2 : 8)).longValue();
                }
                byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
                byte[] payload = in.readNBytes((int) length);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0f;
                if (opcode == 0x8) {
                    send(out, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    send(out, 0xA, payload);
                } else if (opcode == 0x1) {
                    command(new String(payload, StandardCharsets.UTF_8), authorization, out);
                }
            }
        } finally {
            synchronized (this) {
                subscribers.removeIf(subscriber -> subscriber.out() == out);
            }
        }
    }

    private void command(String text, String authorization, OutputStream out) {
        JsonObject command = new JsonParser().parse(text).getAsJsonObject();
        String identifier = command.get("identifier").getAsString();
        JsonObject channel = new JsonParser().parse(identifier).getAsJsonObject();
        // Every command but subscribe is dropped, so an unsubscribe leaves the subscriber
        // registered until its socket closes, whereas Action Cable removes it and also routes
        // message commands to the channel.
        if (!"subscribe".equals(command.get("command").getAsString())) {
            return;
        }
        String conversationId = channel.has("conversation_id") ? channel.get("conversation_id").getAsString() : "";
        boolean allowed = "ConversationChannel".equals(channel.get("channel").getAsString()) && member.test(authorization, conversationId);
        synchronized (this) {
            if (allowed) {
                subscribers.add(new Subscriber(out, identifier, conversationId));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("identifier", identifier);
            reply.addProperty("type", allowed ? "confirm_subscription" : "reject_subscription");
            send(out, 0x1, reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String header(String request, String name) {
        Matcher header = Pattern.compile("(?im)^" + name + ":[ \\t]*([^\\r\\n]*)").matcher(request);
        return header.find() ? header.group(1) : "";
    }

    /** Writes one unmasked, unfragmented frame. */
    private static void send(OutputStream out, int opcode, byte[] payload) {
        synchronized (out) {
            try {
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                }
                out.write(payload);
                out.flush();
            } catch (IOException ignored) {
                // the subscriber went away; its reader removes it
            }
        }
    }
}
