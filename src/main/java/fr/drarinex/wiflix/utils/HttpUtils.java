/*
 * Fetches a URL with a plain GET and returns its body as text.
 */
package fr.drarinex.wiflix.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /** The page's text, or null when it can't be read. */
    public static String readUrlContent(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            StringBuilder content = new StringBuilder();
            // Uses the platform's default charset. An error status makes getInputStream throw,
            // which ends in null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Appends a newline to each line, so CRLF becomes LF and the text always ends
                    // with one. An empty body gives an empty string.
                    content.append(line).append("\n");
                }
            }
            return content.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Null only when building or opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
