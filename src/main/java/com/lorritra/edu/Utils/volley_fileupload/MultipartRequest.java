/*
 * Volley request that uploads one file in a multipart/form-data POST body. The body has a user_id
 * text part, then the file part, and the access token goes in a Bearer Authorization header. The
 * boundary is fixed when the request object is built. It is used both in the content type and
 * between the parts, so the two always match. The response body is decoded as text and handed to
 * the listener on delivery.
 */
package com.lorritra.edu.Utils.volley_fileupload;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one file as multipart form data, with the user id and the access token, and answers the
 * response body as text.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    /**
     * The boundary comes from the creation time, so each request object gets its own. It must not
     * appear inside the file's bytes, or the server would split the body there.
     */
    private final String boundary = "----upload" + System.currentTimeMillis();
    private final Response.Listener<String> listener;
    private final File file;
    private final String fileField;
    private final String userId;
    private final String accessToken;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            File file, String fileField, String userId, String accessToken) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.file = file;
        this.fileField = fileField;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is sent as "Bearer " followed by its value, with no other headers added here.
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // The server finds the parts by this boundary, so it must be the same string that getBody
        // writes.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Charset utf8 = Charset.forName("UTF-8");
            // First part, for example: "--B", CRLF, the Content-Disposition line naming user_id, a
            // blank line, then the id and CRLF.
            out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"user_id\"" + LINE_END + LINE_END
                    + userId + LINE_END).getBytes(utf8));
            // The file part is named by fileField, carries the file's own name and is sent as
            // application/octet-stream.
            out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + file.getName() + "\"" + LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(utf8));
            // The whole file is read into memory, so the body is as large as the file plus the
            // part headers.
            out.write(Files.readAllBytes(file.toPath()));
            // The closing delimiter is the boundary with a trailing "--", which ends the multipart
            // body.
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(utf8));
            return out.toByteArray();
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so an unreadable file is reported wrapped
            // in one.
            throw new AuthFailureError("Can't read " + file, e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the response's Content-Type header, with UTF-8 when none is
            // given.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform's default charset.
            body = new String(response.data);
        }
        // The cache entry is built from the response headers, as Volley's own string requests do.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on its delivery thread, by default the main thread, with the text
        // parsed above.
        listener.onResponse(response);
    }
}
