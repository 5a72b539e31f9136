// Stand-in for the app's transit web servers, written for tests and local runs: the stations'
// header pictures and station maps that the station details screen loads.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * /stations/images/NAME answers a station's picture and /stations/maps/NAME its map, for the file
 * names network.json's "stationFiles" gives a station: the picture is a JPEG filled with the
 * colour of the station's first line, the map a one-page PDF naming the station. Other names: 404.
 */
final class StationFiles implements HttpHandler {

    static final String PREFIX = "/stations/";

    private final JsonObject network;

    StationFiles(JsonObject network) {
        this.network = network;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        int slash = path.indexOf('/');
        String kind = slash < 0 ? "" : path.substring(0, slash);
        String name = path.substring(slash + 1);
        String member = "images".equals(kind) ? "image" : "maps".equals(kind) ? "map" : "";
        JsonObject station = null;
        for (JsonElement e : network.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject files = network.getAsJsonObject("stationFiles").getAsJsonObject(Data.str(s, "abbr", ""));
            if (files != null && name.equals(Data.str(files, member, null))) {
                station = s;
            }
        }
        byte[] bytes;
        String type;
        if (station == null) {
            bytes = ("No such file: " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else if ("images".equals(kind)) {
            bytes = picture(lineColour(Data.str(station, "abbr", "")));
            type = "image/jpeg";
        } else {
            bytes = map(Data.str(station, "name", ""));
            type = "application/pdf";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(station == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Color lineColour(String abbr) {
        for (JsonElement e : network.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            if (Data.strings(line, "stations").contains(abbr)) {
                return Color.decode(Data.str(line, "hexcolor", "#888888"));
            }
        }
        return Color.GRAY;
    }

    private static byte[] picture(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A one-page PDF with the station's name as its only text. */
    private static byte[] map(String stationName) {
        String text = "BT /F1 24 Tf 72 720 Td (" + stationName.replaceAll("[()\\\\]", "") + " station map) Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
