/*
 * Checked exception that carries an error number and a flag telling whether the failure came from
 * the service side, with an optional cause.
 */
package com.dralatro.thirdauth.exception;

public class ThirdAuthException extends Exception {

    private final int errno;
    private final boolean isServiceError;

    public int getErrno() {
        return errno;
    }

    public boolean isServiceError() {
        return isServiceError;
    }

    /**
     * Both constructors set errno and the flag once; both fields are final.
     */
    public ThirdAuthException(int errno, String message, boolean isServiceError) {
        super(message);
        this.errno = errno;
        this.isServiceError = isServiceError;
    }

    public ThirdAuthException(int errno, String message, boolean isServiceError, Throwable cause) {
        super(message, cause);
        this.errno = errno;
        this.isServiceError = isServiceError;
    }
}
