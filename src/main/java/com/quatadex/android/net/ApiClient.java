package com.quatadex.android.net;

import com.quatadex.android.QuataDex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP transport of the SDK. A path is taken relative to the configured server URL; a full URL is
 * used as it is.
 */
public class ApiClient {
    static final String UPLOAD_PATH = "/file/upload";

    /**
     * POSTs the JSON (with Basic auth when user and password are both given) and parses the JSON
     * answer.
     */
    public JSONObject sendRequest(String path, String json, String user, String password) throws IOException {
        URLConnection connection = new URL(resolve(path)).openConnection();
        BasicAuthJsonRequest request = new BasicAuthJsonRequest(connection, user, password);
        request.open();
        try {
            request.writeBody(json);
            request.outputStream.close();
        } catch (IOException e) {
            abort(request.outputStream, connection);
            throw e;
        }
        return parse(request.readData());
    }

    /**
     * POSTs the file's bytes to the upload service and parses its JSON answer.
     */
    public JSONObject doUploadFile(File file) throws IOException {
        URLConnection connection = new URL(resolve(UPLOAD_PATH)).openConnection();
        FileUploadRequest request = new FileUploadRequest(connection, file);
        request.open();
        try {
            request.writeFileContent();
            request.outputStream.close();
        } catch (IOException e) {
            abort(request.outputStream, connection);
            throw e;
        }
        return parse(request.readData());
    }

    private static void abort(OutputStream out, URLConnection connection) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    private static String resolve(String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path : QuataDex.config.serverUrl + path;
    }

    private static JSONObject parse(String data) throws IOException {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            throw new IOException("Answer is not a JSON object: " + data, e);
        }
    }
}
