// Stand-in for the CC live SDK's base library (a vendor service, not to be had): a failed file
// write, with a reason code.
package com.bokecc.common.exception;

public class FileWriteException extends Exception {
    public FileWriteException(int code) {
        super("file write failed: " + code);
    }
}
