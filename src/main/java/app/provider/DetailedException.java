/*
 * Checked exception whose message constructor passes the detail message to Checks.requireNotEmpty
 * after the superclass is built.
 */
package app.provider;

import app.util.Checks;

public class DetailedException extends Exception {

    @Deprecated
    public DetailedException() {
    }

    public DetailedException(String detailMessage) {
        super(detailMessage);
        Checks.requireNotEmpty("Detail message must not be empty", detailMessage);
    }
}
