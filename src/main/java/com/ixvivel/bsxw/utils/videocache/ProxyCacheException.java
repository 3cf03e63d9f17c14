package com.ixvivel.bsxw.utils.videocache;

/**
 * Failure of the proxy cache: the source could not be opened or read, or the cache could not be
 * written.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString().
     */
    public ProxyCacheException(Throwable cause) {
        super(cause);
    }
}
