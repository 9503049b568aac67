// Stand-in for the code scanner library's CodeScannerView (com.budiyev.android.codescanner), written
// from the app's calls: a FrameLayout placed in XML. It keeps the CodeScanner attached to it, so that a
// host without a camera (a test) can find the scanner from the view and feed it a code.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeScanner getCodeScanner() {
        return scanner;
    }
}
