package fr.drarinex.wiflix.proxy;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the downloaded videos by file name, so that a Cast receiver can play them.
 */
public class WebServer extends NanoHTTPD {
    public static final int HttpServerPORT = 8089;

    public WebServer() {
        super(HttpServerPORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "everstream");
        File file = new File(dir, session.getUri());
        try {
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) && file.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, "video/mp4", new FileInputStream(file), file.length());
            }
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "introuvable");
    }
}
