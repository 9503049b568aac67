// Stand-in for the code scanner library's ScanMode (com.budiyev.android.codescanner), written from the
// app's calls: only the value the app uses (the preview stops after each decoded code).
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE
}
