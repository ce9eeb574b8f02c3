/*
 * Exercises BHttpClientImpl against an in-process JDK HttpServer on the loopback address.
 * startServer runs once before all tests and registers two contexts. /page echoes the request's
 * query string. /private answers 200 only when the Authorization header equals a precomputed Basic
 * credential, and answers 401 with a WWW-Authenticate challenge otherwise. Every test builds its
 * client through client() and compares the bodies that execute returns with what the handlers
 * wrote.
 */
package com.garvirel.commons.beans.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BHttpClientImplTest {

    static HttpServer server;
    static String base;

    /**
     * The declared length must be the UTF-8 byte count, not the character count, because the
     * client reads exactly that many bytes. Closing the exchange ends the response.
     */
    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @BeforeAll
    static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", e -> answer(e, 200, "page " + e.getRequestURI().getQuery()));
        String expected = "Basic " + Base64.getEncoder().encodeToString("jdoe:secret".getBytes(StandardCharsets.UTF_8));
        server.createContext("/private", e -> {
            // getFirst gives null when the header is absent, and equals then returns false, so a
            // request without credentials gets the 401 branch.
            if (expected.equals(e.getRequestHeaders().getFirst("Authorization"))) {
                answer(e, 200, "welcome");
            } else {
                e.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                answer(e, 401, "who are you");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * init is called last, after login and password are set, and the tests only use clients built
     * in that order.
     */
    static BHttpClientImpl client(String login, String password) {
        BHttpClientImpl client = new BHttpClientImpl();
        client.setLogin(login);
        client.setPassword(password);
        client.init();
        return client;
    }

    @Test
    void getsOneUrlAndSeveralInOrder() throws Exception {
        // Empty credentials are enough here, because the /page handler never reads the
        // Authorization header.
        BHttpClientImpl client = client("", "");
        assertEquals("page a=1", client.execute(base + "/page?a=1"));
        // The array form must return the bodies in the same order as the URLs, so n=2 comes first
        // even though its URL sorts later.
        assertArrayEquals(new String[] {"page n=2", "page n=1"},
                client.execute(new String[] {base + "/page?n=2", base + "/page?n=1"}));
    }

    @Test
    void loginAndPasswordAnswerBasicAuthentication() throws Exception {
        assertEquals("welcome", client("jdoe", "secret").execute(base + "/private"));
        // A wrong password makes the server send 401, and execute is expected to return that error
        // body rather than throw.
        assertEquals("who are you", client("jdoe", "wrong").execute(base + "/private"));
    }
}
