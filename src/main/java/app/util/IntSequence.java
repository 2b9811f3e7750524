/*
 * Returns fresh copies of a leading run of the fixed values 1 through 6.
 */
package app.util;

public final class IntSequence {

    public static final int[] sequence = {1, 2, 3, 4, 5, 6};

    public static int[] copyPrefix(int length) {
        int[] result = new int[length];
        // A length above six makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(sequence, 0, result, 0, length);
        return result;
    }
}
