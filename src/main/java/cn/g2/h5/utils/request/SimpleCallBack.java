/*
 * Receives either a response body or the exception that ended a request.
 */
package cn.g2.h5.utils.request;

public interface SimpleCallBack {

    void onResponse(String body);

    void onError(Exception e);
}
