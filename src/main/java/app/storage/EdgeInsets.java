/*
 * Immutable value holding four inset sizes, of which the only constructor sets just the top and
 * fixes the other three at zero; equality, hashing and toString cover all four.
 */
package app.storage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EdgeInsets {
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;

    public EdgeInsets(int top) {
        this.top = top;
        this.bottom = 0;
        this.left = 0;
        this.right = 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "EdgesInsets(top=" + top + ", bottom=" + bottom + ", left=" + left + ", right=" + right + ')';
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier combination: for top 8 and the rest zero, the result is 8 × 31³ =
        // 238328.
        int result = Integer.hashCode(top);
        result = 31 * result + Integer.hashCode(bottom);
        result = 31 * result + Integer.hashCode(left);
        result = 31 * result + Integer.hashCode(right);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        // Pattern-matching instanceof rejects null and other types before the field-by-field
        // comparison.
        if (!(other instanceof EdgeInsets that)) return false;
        if (top != that.top) return false;
        if (bottom != that.bottom) return false;
        if (left != that.left) return false;
        if (right != that.right) return false;
        return true;
    }
}
