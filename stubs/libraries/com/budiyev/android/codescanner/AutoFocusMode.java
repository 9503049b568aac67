// Stand-in for the code scanner library's AutoFocusMode (com.budiyev.android.codescanner), written from
// the app's calls: only the value the app uses.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
