package com.android.inputmethod.latin.network;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Blocking Http Client (using {@link HttpURLConnection}).
 */
public class BlockingHttpClient {
    private static final boolean DEBUG = false;
    private static final String TAG = BlockingHttpClient.class.getSimpleName();

    /**
     * The connection serves one request only, because execute always disconnects it in its finally
     * block.
     */
    private final HttpURLConnection mConnection;

    /**
     * Create a new HTTP client using <code>connection</code> as the HTTP transport
     * @param connection The HTTP connection.
     */
    public BlockingHttpClient(final HttpURLConnection connection) {
        mConnection = connection;
    }

    /**
     * A response processor to be used with {@link BlockingHttpClient#execute(byte[], ResponseProcessor)}
     * @param <T> An object of this type will be returned by {@link ResponseProcessor#onSuccess(java.io.InputStream)}
     */
    public interface ResponseProcessor<T> {
        /**
         * Called when {@link BlockingHttpClient#execute(byte[], ResponseProcessor)} completes successfully.
         *
         * @param inputStream the request result.
         * @return and object of T to be returned in {@link BlockingHttpClient#execute(byte[], ResponseProcessor)}'s response.
         * @throws IOException if error reading <code>inputStream</code>.
         */
        T onSuccess(InputStream inputStream) throws IOException;
    }

    /**
     * Executes an HTTP request.
     * @param postData The Data to be posted in the request.
     * @param responseProcessor ResponseProcessor implementor to handle request result.
     * @param <T> return type of this method.
     * @return an object of T returned from responseProcessor.
     * @throws IOException If error transferring data to/from the remote host.
     * @throws AuthException If authentication fails.
     * @throws HttpException If the response code isn't 200.
     */
    public <T> T execute(@Nullable final byte[] postData, @Nonnull final ResponseProcessor<T> responseProcessor)
            throws IOException, AuthException, HttpException {
        try {
            // A null postData skips the body entirely. An empty array still opens and closes the
            // output stream.
            if (postData != null) {
                OutputStream outputStream = new BufferedOutputStream(mConnection.getOutputStream());
                outputStream.write(postData);
                outputStream.flush();
                // Closing the stream completes the body before the response code is read.
                outputStream.close();
            }

            // Will block until HTTP response is received.
            final int responseCode = mConnection.getResponseCode();
            if (DEBUG) Log.d(TAG, "Response code: " + responseCode);

            // Any code other than 200 ends here, including other 2xx codes such as 204.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                final String responseMessage = mConnection.getResponseMessage();
                Log.w(TAG, "Response error: " + responseCode + ", Message: " + responseMessage);

                // 401 becomes AuthException. Every other non-200 code becomes HttpException
                // carrying that code.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new AuthException(responseMessage);
                } else {
                    throw new HttpException(responseCode);
                }
            }

            // The processor must finish reading the stream before it returns, since the connection
            // is disconnected right after.
            return responseProcessor.onSuccess(mConnection.getInputStream());
        } finally {
            // This runs on success and on every exception path, including exceptions thrown by the
            // processor.
            mConnection.disconnect();
        }
    }

}
