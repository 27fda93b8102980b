/*
 * Uploads a file's raw bytes in a POST request and returns the server's reply as text.
 * setConnectionParams puts a signed JSON description of the upload into the UPLOAD-JSON header.
 * buildRequestJson fills in the fields, and computeSignature hashes them in sorted key order with
 * a secret. The file goes into the body through writeFileContent, using BaseRequest's outputStream
 * and copy, and readData reads either the success stream or the error stream.
 */
package com.quatadex.android.net;

import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.logging.ClientLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件请求上传操作
 */
class FileUploadRequest extends BaseRequest {
    private final static String TAG = FileUploadRequest.class.getSimpleName();
    private File file;
    
    FileUploadRequest(URLConnection connection, File file) {
        super(connection);
        this.file = file;
    }

    /**
     * 上传图片时请求参数的合成
     */
    public String buildRequestJson() {
        JSONObject outParams = new JSONObject();

        JsonUtils.safePut(outParams, "op", "Ctfile.upload");
        JsonUtils.safePut(outParams, "apikey", "YOUR_API_KEY");
        // The timestamp is taken when the JSON is built, which happens each time
        // setConnectionParams runs.
        JsonUtils.safePut(outParams, "timestamp", System.currentTimeMillis());
        JsonUtils.safePut(outParams, "uid", 60);
        JsonUtils.safePut(outParams, "tag", "sdk_android");
        JsonUtils.safePut(outParams, "suffix", ".png");

        String sig = computeSignature(outParams, "YOUR_SECRET_KEY");
        JsonUtils.safePut(outParams, "sig", sig);
        return outParams.toString();
    }
    
    /**
     * @param reqJsonInfo 请求的JsonObject
     * @param secretKey 签名加密时用的秘钥
     */
    public String computeSignature(JSONObject reqJsonInfo, String secretKey) {
        if (reqJsonInfo == null || secretKey == null) {
            ClientLog.debug(TAG, "reqjson or secretkey is null!");
            return null;
        }

        // Stays null if any step below throws, for example when uid is not an integer.
        String sigPerformed = null;
        try {
            StringBuffer sb = new StringBuffer();
            List keys = new ArrayList();
            Iterator keysIt = reqJsonInfo.keys();
            while (keysIt.hasNext()) {
                String key = (String)keysIt.next();
                keys.add(key);
            }
            // Sorting makes the signature independent of JSONObject's key order. For the fields
            // built above, the order is apikey, op, suffix, tag, timestamp, uid.
            Collections.sort(keys);
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                if (!"sig".equals(key)) {
                    // Pairs are joined with no separator, giving for example
                    // "op=Ctfile.uploadsuffix=.png…uid=60", followed directly by the secret key.
                    sb.append(key).append("=");
                    if ("uid".equals(key) || "shortUrlFlag".equals(key)) {
                        // uid and shortUrlFlag are read as ints, so a numeric value prints without
                        // decimals. Any other value, including the long timestamp, goes through
                        // getString, which turns numbers into text.
                        sb.append(String.valueOf(reqJsonInfo.getInt(key)));
                    } else {
                        sb.append(reqJsonInfo.getString(key));
                    }
                }
            }
            sb.append(secretKey); // 加密字符串
            String encryptMsg = sb.toString();
            sigPerformed = StringUtils.md5Hex(encryptMsg);
        } catch (Exception e) {
            ClientLog.debug(TAG, "getSig Exception: " + e.toString());
        }
        return sigPerformed;
    }

    public void writeFileContent() throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Streams the file unchanged into the request body. The file stream is closed even if
            // copying fails, but this method does not close the output stream.
            copy(fileInputStream, outputStream);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    @Override
    public boolean isValid() {
        return connection instanceof HttpURLConnection;
    }

    @Override
    public String readData() throws IOException{
        InputStream resultInputStream = null;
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
        // The timeouts set below are 30 * 60 * 1000 = 1,800,000 ms, a 30-minute limit for both
        // connecting and reading.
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
        
        // Sets the timeout when reading data from the server. Instead of never timeouing.
        urlConnection.setReadTimeout(30 * 60 * 1000); // milliseconds

        // Sets the timeout to wait for connection with the server. Instead of never timeouing.
        urlConnection.setConnectTimeout(30 * 60 * 1000); // milliseconds
        
        // Builds the JSON, and with it a fresh timestamp and signature, at the moment the
        // parameters are set; this must happen before the connection opens.
        urlConnection.setRequestProperty("UPLOAD-JSON", buildRequestJson());
        urlConnection.setRequestProperty("accept", "*/*");
    }

}
