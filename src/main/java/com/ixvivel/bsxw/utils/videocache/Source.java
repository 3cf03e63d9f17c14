package com.ixvivel.bsxw.utils.videocache;

/**
 * Abstraction of source for proxy cache.
 *
 */
public interface Source {

    /**
     * Open source for specified offset.
     *
     * @param offset byte offset from beginning
     * @throws ProxyCacheException if error occurred while opening source.
     */
    void open(int offset) throws ProxyCacheException;

    /**
     * Returns length of source.
     *
     * @throws ProxyCacheException if error occurred while reading source.
     */
    int length() throws ProxyCacheException;

    /**
     * Read from source to buffer some bytes and return count of read bytes.
     *
     * @param buffer to read data.
     * @return count of read bytes.
     * @throws ProxyCacheException if error occurred while reading source.
     */
    int read(byte[] buffer) throws ProxyCacheException;

    /**
     * Close everything and release resources.
     *
     * @throws ProxyCacheException if error occurred while close operation.
     */
    void close() throws ProxyCacheException;
}
