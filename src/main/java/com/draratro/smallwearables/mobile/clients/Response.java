/*
 * Contract for handing a caller either a result or an exception.
 */
package com.draratro.smallwearables.mobile.clients;

public interface Response<T> {
    void onCompleted(T response);
    void onError(Exception ex);
}
