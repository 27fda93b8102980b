/*
 * A POST request that sends a JSON body and reads back a JSON reply, with HTTP Basic credentials
 * when both are given. It relies on BaseRequest's connection, write and copy. Callers check
 * isValid, then call setConnectionParams before the connection opens. They then write the body
 * with writeBody and call readData, which reads the success stream or, if that fails, the error
 * stream.
 */
package com.quatadex.android.net;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;

/**
 * 提交操作
 */
class BasicAuthJsonRequest extends BaseRequest {
    private String user;
    private String secret;
    
    BasicAuthJsonRequest(URLConnection connection, String user, String secret) {
        super(connection);
        this.user = user;
        this.secret = secret;
    }

    public void writeBody(String json) throws IOException {
        write(json);
    }

    @Override
    public boolean isValid() {
        return connection instanceof HttpURLConnection;
    }

    @Override
    public String readData() throws IOException{
        InputStream resultInputStream = null;
        // HttpURLConnection throws here for error statuses such as 404 or 500, so the catch falls
        // back to the error body. That body can be null when the server sent none, and then the
        // method returns an empty string.
        try {
            resultInputStream = connection.getInputStream();
        } catch (IOException e) {
            resultInputStream = ((HttpURLConnection) connection).getErrorStream();
        }
        
        if(resultInputStream == null) {
            return "";
        } else {
            Reader in = new BufferedReader(new InputStreamReader(resultInputStream, "UTF-8"));
            try {
                StringWriter stringWriter = new StringWriter();
                copy(in, stringWriter);
                return stringWriter.toString();
            } finally {
                in.close();
            }
        }
    }

    @Override
    public void setConnectionParams() {
        // The cast assumes isValid returned true, and request properties must be set before the
        // connection opens.
        HttpURLConnection urlConnection = (HttpURLConnection)connection;
        try {
            urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        
        // Indicates that the application intends to receive data from URL connections.
        urlConnection.setDoInput(true);
        // Indicates that the application intends to write data to URL connections.
        urlConnection.setDoOutput(true);

        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setReadTimeout(30000); // milliseconds
        urlConnection.setConnectTimeout(30000); // milliseconds

        // If either user or secret is null, the request goes out without an Authorization header.
        if(user!=null && secret!=null ){
            // Encodes "user:secret" with NO_WRAP, because a wrapped Base64 string would put a line
            // break inside the header value.
            byte[] credentials = (user+":"+secret).getBytes();        
            urlConnection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(credentials,Base64.NO_WRAP)));
        }

    }

}
