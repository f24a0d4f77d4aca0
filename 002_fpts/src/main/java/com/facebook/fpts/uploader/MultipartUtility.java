/*
 * Sends one multipart/form-data POST through HttpURLConnection, opening the connection and request
 * body in the constructor so that each added part is streamed immediately. The required order is
 * the constructor, then any fields and file parts, then finish exactly once, which ends the body
 * and collects the reply. writer carries all text and wraps outputStream, which carries the raw
 * file bytes, so the two are flushed in turn to keep their output in order.
 */
package com.facebook.fpts.uploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * Sends one multipart/form-data POST made of form fields and file parts, in the order they are
 * added.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    /**
     * One boundary per instance, "----FPTSBoundary" plus the creation time in milliseconds,
     * appears both in the Content-Type header and before each part.
     */
    private final String boundary = "----FPTSBoundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // This call connects, which is why the request method and headers are all set above it.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile, String contentType) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        // append does not trigger PrintWriter's auto-flush, so without this flush the headers
        // could still sit in the writer's buffer when the file bytes reach the stream.
        writer.append(LINE_FEED).flush();
        // The file goes out as it is, byte for byte.
        Files.copy(uploadFile.toPath(), outputStream);
        outputStream.flush();
        writer.append(LINE_FEED).flush();
    }

    /**
     * Ends the request, fills response with the reply's lines (those of an error reply too) and
     * returns the HTTP status.
     */
    public int finish(List<String> response) throws IOException {
        // The closing delimiter ends in an extra "--", and closing the writer also closes
        // outputStream, so no part can follow.
        writer.append("--").append(boundary).append("--").append(LINE_FEED).close();
        int status = httpConn.getResponseCode();
        // A status of 400 or more is read from the error stream, which may be null when the server
        // sent no body.
        InputStream stream = status < HttpURLConnection.HTTP_BAD_REQUEST
                ? httpConn.getInputStream() : httpConn.getErrorStream();
        if (stream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            }
        }
        httpConn.disconnect();
        return status;
    }
}
