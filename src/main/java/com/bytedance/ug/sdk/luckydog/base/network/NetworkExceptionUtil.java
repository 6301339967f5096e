/*
 * Turns a request failure into one of the negative client error codes below and answers questions
 * about a code: whether it is worth retrying and whether it is an SSL failure. checkApiException
 * first classifies by exception type. It then turns network-error and network-timeout codes into
 * no-connection when the device reports no active usable network, so retry decisions reflect
 * connectivity.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkExceptionUtil {

    private static final String TAG = "NetworkExceptionUtil";

    /**
     * Maps a request failure to a ClientErrorCode. Branch order matters: ConnectTimeoutException
     * before SocketTimeoutException, and SocketException, SSL and unknown-host exceptions before
     * the broader IOException.
     */
    public static int checkApiException(Context context, Throwable t) {
        // Stays unknown (-30) for any throwable outside the IO types below, including null, since
        // instanceof is false for null.
        int errCode = ClientErrorCode.ERROR_CODE_UNKNOWN;
        if (t instanceof ConnectTimeoutException) {
            errCode = ClientErrorCode.OP_ERROR_CONNECT_TIMEOUT;
        } else if (t instanceof SocketTimeoutException) {
            errCode = ClientErrorCode.OP_ERROR_NETWORK_TIMEOUT;
        } else if (t instanceof SocketException) {
            Log.v(TAG, "api socket exception: " + t);
            errCode = ClientErrorCode.OP_ERROR_NETWORK_ERROR;

        } else if (t instanceof SSLPeerUnverifiedException) {
            Log.v(TAG, "api ssl exception: " + t);
            errCode = ClientErrorCode.OP_ERROR_SSL;
        } else if (t instanceof SSLHandshakeException) {
            errCode = ClientErrorCode.OP_ERROR_SSL;
        } else if (t instanceof UnknownHostException) {
            errCode = ClientErrorCode.OP_ERROR_UNKNOWN_HOST_ERROR;
        } else if (t instanceof IOException) {
            Log.v(TAG, "api io exception: " + t);
            errCode = ClientErrorCode.OP_ERROR_NETWORK_ERROR;
        } else {
            Log.w(TAG, "api exception: " + t);
        }
        // For example, a SocketException while offline first maps to -15 and becomes -12 here,
        // which isNeedRetry accepts. Online it stays -15 and is not retried. Connect timeouts
        // (-13) keep their code either way.
        if ((errCode == ClientErrorCode.OP_ERROR_NETWORK_ERROR
                || errCode == ClientErrorCode.OP_ERROR_NETWORK_TIMEOUT)
                && !isNetworkAvailable(context)) {
            errCode = ClientErrorCode.OP_ERROR_NO_CONNECTION;
        }
        return errCode;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // Any exception from the lookup, such as one from a null context, is printed and
            // reported as no network.
            return info != null && info.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检验该errCode是否需要重试
     */
    public static boolean isNeedRetry(int errCode) {
        // Only no-connection, connect-timeout and network-timeout are retried. Generic network
        // errors, unknown host, SSL and unknown codes are not.
        switch (errCode) {
            case ClientErrorCode.OP_ERROR_NO_CONNECTION:
            case ClientErrorCode.OP_ERROR_CONNECT_TIMEOUT:
            case ClientErrorCode.OP_ERROR_NETWORK_TIMEOUT:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否使用ssl错误
     *
     * @return true：ssl，false：其他原因
     */
    public static boolean isSslError(int errCode) {
        return errCode == ClientErrorCode.OP_ERROR_SSL;
    }


    public interface ClientErrorCode {

        int ERROR_CODE_UNKNOWN = -30;

        int OP_ERROR_NO_CONNECTION = -12;//网络断开

        int OP_ERROR_CONNECT_TIMEOUT = -13;

        int OP_ERROR_NETWORK_TIMEOUT = -14;

        int OP_ERROR_NETWORK_ERROR = -15;

        int OP_ERROR_UNKNOWN_HOST_ERROR = -16;

        int OP_ERROR_SSL = -21;

    }
}
