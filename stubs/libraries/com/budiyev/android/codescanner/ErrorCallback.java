// Stand-in for the code scanner library's ErrorCallback (com.budiyev.android.codescanner), written from
// the app's calls: the single method the app implements as a lambda.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Throwable error);
}
