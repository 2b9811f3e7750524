package account;

/**
 * The two modes a resend can run in.
 */
public enum ResendMode {
    NEW,
    RESET;
}
