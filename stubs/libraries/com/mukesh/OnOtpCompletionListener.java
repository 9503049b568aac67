// Stand-in for the OtpView library's completion listener (com.mukesh), written from the app's calls:
// only the member the app uses. Java, so Kotlin callers can use it both as an object and as a lambda.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
