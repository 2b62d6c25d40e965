package fr.drarinex.wiflix.proxy;

/**
 * The proxy that ProxyService runs for the media screen: VideoProxy's logic on its own port, for
 * requests of the form /<slug>?url=&referer=&length=.
 */
public class MinimalProxy extends VideoProxy {
    public static final int HttpServerPORT = 8087;

    public MinimalProxy() {
        super(HttpServerPORT);
    }
}
