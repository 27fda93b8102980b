package com.quatadex.android.net;

import com.quatadex.android.QuataDex;

import java.io.File;
import java.io.IOException;
import java.net.URL;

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
        BasicAuthJsonRequest request = new BasicAuthJsonRequest(new URL(resolve(path)).openConnection(), user, password);
        request.open();
        request.writeBody(json);
        request.outputStream.close();
        return parse(request.readData());
    }

    /**
     * POSTs the file's bytes to the upload service and parses its JSON answer.
     */
    public JSONObject doUploadFile(File file) throws IOException {
        FileUploadRequest request = new FileUploadRequest(new URL(resolve(UPLOAD_PATH)).openConnection(), file);
        request.open();
        request.writeFileContent();
        request.outputStream.close();
        return parse(request.readData());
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
