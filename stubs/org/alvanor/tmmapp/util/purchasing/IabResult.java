/*
 * Stand-in for Google Play in-app billing (see IabHelper): the outcome of a stand-in store call.
 */
package org.alvanor.tmmapp.util.purchasing;

public class IabResult {
    private final boolean mSuccess;
    private final String mMessage;

    public IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
