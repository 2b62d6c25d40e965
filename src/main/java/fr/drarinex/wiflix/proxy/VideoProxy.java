package fr.drarinex.wiflix.proxy;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local HTTP proxy for the video hosts that check the Referer: a request carrying `url` and
 * `referer` is fetched from the host with that Referer (and the player's Range), and the bytes are
 * streamed back with their status, length and range.
 */
public class VideoProxy extends NanoHTTPD {
    private static final String TAG = "WIFLIXWRAPPER.PROXY";
    public static final int DEFAULT_PROXY_PORT = 8088;

    public VideoProxy() {
        this(DEFAULT_PROXY_PORT);
    }

    protected VideoProxy(int port) {
        super(port);
    }

    @Override
    public void start() {
        try {
            super.start();
        } catch (IOException e) {
            Log.e(TAG, "start: " + e.getMessage());
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, List<String>> params = session.getParameters();
        if (!params.containsKey("url")) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "url manquante");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params.get("url").get(0)).openConnection();
            if (params.containsKey("referer")) {
                connection.setRequestProperty("Referer", params.get("referer").get(0));
            }
            String range = session.getHeaders().get("range");
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
            int code = connection.getResponseCode();
            Response.Status status = Response.Status.lookup(code);
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            long length = connection.getContentLengthLong();
            Response response = length >= 0
                    ? newFixedLengthResponse(status, connection.getContentType(), body, length)
                    : newChunkedResponse(status, connection.getContentType(), body);
            String contentRange = connection.getHeaderField("Content-Range");
            if (contentRange != null) {
                response.addHeader("Content-Range", contentRange);
            }
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } catch (IOException e) {
            Log.e(TAG, "serve: " + e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
