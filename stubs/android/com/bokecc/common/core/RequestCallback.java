// Stand-in for the CC live SDK's base library (a vendor service, not to be had): a request's result.
package com.bokecc.common.core;

public interface RequestCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
