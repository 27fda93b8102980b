package com.quatadex.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLConnection;

/**
 * A request over one URLConnection: set the connection up, write the body to outputStream, then
 * read the answer.
 */
abstract class BaseRequest {
    protected URLConnection connection;
    protected OutputStream outputStream;

    BaseRequest(URLConnection connection) {
        this.connection = connection;
    }

    /**
     * Sets the connection up and opens outputStream for the body.
     */
    void open() throws IOException {
        if (!isValid()) {
            throw new IOException("Not an HTTP connection: " + connection);
        }
        setConnectionParams();
        outputStream = connection.getOutputStream();
    }

    void write(String text) throws IOException {
        outputStream.write(text.getBytes("UTF-8"));
    }

    void copy(Reader in, Writer out) throws IOException {
        char[] buffer = new char[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public abstract boolean isValid();

    public abstract String readData() throws IOException;

    public abstract void setConnectionParams();
}
