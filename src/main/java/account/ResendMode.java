package account;

/**
 * Whether a confirmed PIN sets up a new signature or resets the existing one.
 */
public enum ResendMode {
    NEW,
    RESET;
}
