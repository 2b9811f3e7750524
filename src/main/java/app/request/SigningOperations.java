/*
 * Maps a signing operation number to the name string used for it.
 */
package app.request;

// Operations are numbered 1 to 5.
public final class SigningOperations {

    public static final String operationName(int operation) {
        return toOperationName(operation);
    }

    public static String toOperationName(int operation) {
        return switch (operation) {
            case 1 -> "signMessage";
            case 2 -> "resetSignature";
            case 3 -> "walletCreate";
            case 4 -> "currencyTransactionSign";
            case 5 -> "setupBackupChallenge";
            // Any number outside 1 to 5 throws a NullPointerException, since throw null throws
            // that.
            default -> throw null;
        };
    }
}
