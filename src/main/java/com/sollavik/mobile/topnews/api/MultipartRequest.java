/*
 * Builds a Volley POST whose body is written in full in getBody: each text field as its own part,
 * then the file read whole into memory, then the closing boundary. The boundary is fixed per
 * request at construction. The same value goes into the content type and into every separator, so
 * both must come from mBoundary. The reply bytes are decoded as text in parseNetworkResponse and
 * handed to the listener by deliverResponse.
 */
package com.sollavik.mobile.topnews.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * A multipart/form-data POST of string params followed by one file part. The answer body is
 * handed to the listener as UTF-8 text.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final String mFilePartName;
    private final File mFile;
    private final Map<String, String> mStringParts;
    /**
     * The current time in milliseconds makes the boundary differ between requests created at
     * different moments.
     */
    private final String mBoundary = "----TopNewsBoundary" + System.currentTimeMillis();

    /**
     * @param filePartName form field name of the file part
     * @param file         file sent as that part, with its own name as filename
     * @param stringParts  text fields sent before the file; may be null
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener,
            Response.Listener<String> listener, String filePartName, File file,
            Map<String, String> stringParts) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFilePartName = filePartName;
        mFile = file;
        mStringParts = stringParts;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] data = null;
        // Only a regular file is read. When it is missing, is a directory or cannot be read, the
        // body carries the text parts and no file part.
        if (mFile != null && mFile.isFile()) {
            try {
                data = readFile(mFile);
            } catch (IOException e) {
                VolleyLog.e(e, "MultipartRequest: cannot read %s", mFile);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mStringParts != null) {
                for (Map.Entry<String, String> e : mStringParts.entrySet()) {
                    // Each text part is a boundary line, a disposition, a content type, a blank
                    // line and the value. For {"uid": "5"} this writes the boundary, name="uid",
                    // the type line, an empty line and 5, each ended by CRLF.
                    write(bos, "--" + mBoundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + e.getKey() + "\""
                            + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty field rather than as the text null.
                    write(bos, (e.getValue() == null ? "" : e.getValue()) + LINE_END);
                }
            }
            if (data != null) {
                // The type is guessed from the file name's extension, falling back to
                // application/octet-stream when nothing matches.
                String type = URLConnection.guessContentTypeFromName(mFile.getName());
                write(bos, "--" + mBoundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + mFilePartName
                        + "\"; filename=\"" + mFile.getName() + "\"" + LINE_END);
                write(bos, "Content-Type: " + (type == null ? "application/octet-stream" : type)
                        + LINE_END + LINE_END);
                bos.write(data);
                // The CRLF after the raw bytes separates them from the closing boundary.
                write(bos, LINE_END);
            }
            // The trailing -- marks the end of the body. It is written even when there are no
            // parts at all.
            write(bos, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // A failed write is logged, and the bytes written so far are still returned.
            VolleyLog.e(e, "MultipartRequest: cannot build body");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is refused.
            body = new String(response.data);
        }
        // Cache entries are derived from the reply headers, as in Volley's own requests.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener makes delivery do nothing.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        bos.write(s.getBytes("UTF-8"));
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks into memory, so the whole file must fit in the heap. The stream is
        // closed even when a read throws.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
