/*
 * Models message states as singleton subclasses of one abstract base, each carrying a fixed
 * lowercase string in value. Callers compare or serialize a status through getValue, and can reuse
 * each subclass's INSTANCE instead of constructing new objects, since every instance of a given
 * subclass holds the same string.
 */
import org.jetbrains.annotations.NotNull;

public abstract class MessageStatus {
    @NotNull
    public final String value;

    /**
     * Each shown subclass passes its own constant here, so value is one of default, error,
     * pending, success or warning.
     */
    public MessageStatus(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public static final class DefaultStatus extends MessageStatus {

        @NotNull
        public static final DefaultStatus INSTANCE = new DefaultStatus();

        public DefaultStatus() {
            super("default");
        }
    }

    public static final class ErrorStatus extends MessageStatus {
        @NotNull
        public static final ErrorStatus INSTANCE = new ErrorStatus();

        public ErrorStatus() {
            super("error");
        }
    }

    public static final class PendingStatus extends MessageStatus {
        @NotNull
        public static final PendingStatus INSTANCE = new PendingStatus();

        public PendingStatus() {
            super("pending");
        }
    }

    public static final class SuccessStatus extends MessageStatus {
        @NotNull
        public static final SuccessStatus INSTANCE = new SuccessStatus();

        public SuccessStatus() {
            super("success");
        }
    }

    public static final class WarningStatus extends MessageStatus {
        @NotNull
        public static final WarningStatus INSTANCE = new WarningStatus();

        public WarningStatus() {
            super("warning");
        }
    }
}
