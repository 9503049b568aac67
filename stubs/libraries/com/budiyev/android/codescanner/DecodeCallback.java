// Stand-in for the code scanner library's DecodeCallback (com.budiyev.android.codescanner), written from
// the app's calls: the single method the app implements as a lambda.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
