/*
 * Holds an exception's type, value text and stack-trace lines. Equality, hashing and the text form
 * all cover the three fields.
 */
package app.survey;

import java.util.List;
import java.util.Objects;

public final class ExceptionValue {
    public final String type;
    public final String value;
    public final List<String> stackTrace;

    public ExceptionValue(String type, String value, List<String> stackTrace) {
        this.type = type;
        this.value = value;
        this.stackTrace = stackTrace;
    }

    /**
     * Two instances are equal only when all three fields are pairwise equal, with two nulls
     * counting as equal. The stack traces compare as lists, element by element in order.
     */
    public boolean equals(Object n) {
        if (this != n) {
            if (n instanceof ExceptionValue) {
                ExceptionValue other = (ExceptionValue) n;
                if (Objects.equals(this.type, other.type)) {
                    if (Objects.equals(this.value, other.value)) {
                        if (Objects.equals(this.stackTrace, other.stackTrace)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines the three fields with multiplier 31 and uses 0 for a null field, so equal
        // instances hash alike. For example, all-null fields hash to 0.
        int result = this.type != null ? this.type.hashCode() : 0;
        result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
        result = 31 * result + (this.stackTrace != null ? this.stackTrace.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "ExceptionValue(type=" + this.type + ", value=" + this.value + ", stackTrace=" + this.stackTrace + ")";
    }
}
