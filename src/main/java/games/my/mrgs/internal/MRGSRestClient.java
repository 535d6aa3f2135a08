/*
 * Sends one request through HttpURLConnection and keeps its status. Set the timeouts and the
 * output stream before execute. execute opens the connection and records the response code and
 * message. For codes under 400 it copies the body into the stream, then disconnects. The stream is
 * neither flushed nor closed here.
 */
package games.my.mrgs.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One plain HTTP request to a URL; a successful answer's body is copied to the output stream that was set.
 */
public final class MRGSRestClient {
    public enum RequestMethod {
        GET
    }

    private final String url;
    /**
     * Both timeouts start at 0, which HttpURLConnection treats as no limit.
     */
    private int readTimeout;
    private int connectionTimeout;
    private OutputStream outputStream;
    /**
     * Stays -1 until execute has read a response, including when the request throws before that.
     */
    private int responseCode = -1;
    private String responseMessage;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void execute(RequestMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectionTimeout);
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            // Codes of 400 and up skip the body, so the stream receives nothing, though the code
            // and message are still kept.
            if (responseCode < 400 && outputStream != null) {
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
