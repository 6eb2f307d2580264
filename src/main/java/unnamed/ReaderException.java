/*
 * Checked exception carrying a numeric code and an error text.
 */
package unnamed;

import android.text.TextUtils;

public class ReaderException extends Exception {

    private final int code;
    private final String error;

    public ReaderException(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // No message is passed to the superclass, so super.getMessage() is null and getError() is
        // returned; a null or empty error therefore gives that same value as the message.
        if (TextUtils.isEmpty(msg))
            return getError();
        return msg;
    }

    @Override
    public String toString() {
        return "ReaderException{" +
                "code=" + code +
                ", error='" + error + '\'' +
                '}';
    }
}
