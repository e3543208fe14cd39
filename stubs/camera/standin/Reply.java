/*
 * One HTTP/1.1 response of the stand-in camera (StandInCamera): a body in memory, or a byte range
 * of a media file. A file is sent whole (200) unless the request asks for the rest from an offset,
 * "bytes=a-" (206 with Content-Range, or 416 with only the size past the end).
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class Reply {
    final int code;
    final String type;
    final byte[] body;
    File file;
    long from;
    long length;
    String contentRange;

    Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    static Reply xml(String xml) {
        return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(String json) {
        return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    static Reply file(File file, String range) {
        long size = file.length();
        String name = file.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".ts") ? "video/mp2t"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        long from = 0;
        int code = 200;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring("bytes=".length(), range.length() - 1).trim());
            if (from >= size) {
                Reply reply = new Reply(416, "text/plain", new byte[0]);
                reply.contentRange = "bytes */" + size;
                return reply;
            }
            code = 206;
        }
        Reply reply = new Reply(code, type, null);
        reply.file = file;
        reply.from = from;
        reply.length = size - from;
        if (code == 206) {
            reply.contentRange = "bytes " + from + "-" + (size - 1) + "/" + size;
        }
        return reply;
    }

    void write(OutputStream out) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 404 ? "Not Found" : "Range Not Satisfiable";
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(file != null ? length : body.length).append("\r\n");
        if (file != null || contentRange != null) {
            head.append("Accept-Ranges: bytes\r\n");
        }
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (file == null) {
            out.write(body);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            in.skipNBytes(from);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n == -1) {
                    throw new IOException("file shrank: " + file);
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
