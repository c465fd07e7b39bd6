// Stand-in for the couponing API server, which can't be had here: a small HTTP server on this
// machine that answers GET /sections/{sectionId}/favorites with the JSON array in
// {dataDir}/{sectionId}.json, 410 Gone when {dataDir}/{sectionId}.gone exists, else 404.
package com.obvizo.couponingapi;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CouponingApiServer {

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sections/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            File json = new File(dataDir, path[2] + ".json");
            byte[] body = new byte[0];
            int code = 404;
            if (path.length == 4 && path[3].equals("favorites")) {
                if (new File(dataDir, path[2] + ".gone").exists()) {
                    code = 410;
                } else if (json.exists()) {
                    code = 200;
                    body = Files.readAllBytes(json.toPath());
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Arguments: port, data folder. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
