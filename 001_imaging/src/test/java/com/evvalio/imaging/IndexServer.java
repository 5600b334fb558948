package com.evvalio.imaging;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;

/** Test helper: serves a temporary folder over HTTP, writing each directory
    as Apache httpd's autoindex does (header links, "Parent Directory", then one link a row).
 */
class IndexServer {

    final File root;
    final HttpServer server;

    IndexServer() throws IOException {
        root = Files.createTempDirectory("pictures").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            serve(exchange.getRequestURI().getPath(), exchange);
            exchange.close();
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** The URL of the served root, ending with a slash. */
    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Writes a JPEG of one colour at root/path. */
    void picture(String path, Color color, int width, int height) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "jpeg", file);
    }

    void stop() {
        server.stop(0);
    }

    void serve(String path, com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        File file = new File(root, path);
        byte[] body;
        if (file.isDirectory()) {
            StringBuilder page = new StringBuilder("<html><body><h1>Index of " + path + "</h1><table>"
                + "<tr><th><a href=\"?C=N;O=D\">Name</a></th></tr>"
                + "<tr><td><img src=\"/icons/back.gif\" alt=\"[PARENTDIR]\"></td><td><a href=\"/\">Parent Directory</a></td></tr>\n");
            String[] names = file.list();
            Arrays.sort(names);
            for (String name : names) {
                String link = new File(file, name).isDirectory() ? name + "/" : name;
                page.append("<tr><td><img src=\"/icons/image2.gif\" alt=\"[IMG]\"></td><td><a href=\"" + link + "\">" + link + "</a></td></tr>\n");
            }
            body = page.append("</table></body></html>").toString().getBytes("UTF-8");
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
