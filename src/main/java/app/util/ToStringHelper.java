/*
 * Builds strings of the form ClassName{v1, v2, ...}. of labels a Builder with the object's simple
 * class name, addValue appends values to a linked list in call order, and toString walks that
 * list. Arrays are printed element by element rather than by identity, and the omit flags decide
 * whether null or empty values are left out.
 */
package app.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/**
 * Helper functions for generating {@code toString()} methods.
 */
public abstract class  ToStringHelper {

  /**
   * Returns a builder labelled with the simple class name of the given object.
   *
   * @param self the object whose class's simple name is used as the label
   */
  public static Builder of(Object self) {
    return new Builder(self.getClass().getSimpleName());
  }

  public static final class Builder {
    private final String className;
    /**
     * Dummy head holder with no value; the real entries start at head.next. tail always points at
     * the last holder, so appends take constant time.
     */
    private final ValueHolder head = new ValueHolder();
    private ValueHolder tail = head;
    private boolean omitNullValues = false;
    private boolean omitEmptyValues = false;

    private  Builder(String className) {
      this.className = java.util.Objects.requireNonNull(className);
    }

    /** Holder object for the name and value. */
    private static class  ValueHolder {
      String name;
      Object value;
      ValueHolder next;
    }

    private ValueHolder newHolder() {
      ValueHolder h = new ValueHolder();
      tail.next = h;
      tail = h;
      return h;
    }

    private Builder appendValue(Object value) {
      newHolder().value = value;
      return this;
    }


    /**
     * Called only with a non-null value. Empty strings, collections and maps, absent Optionals and
     * zero-length arrays count as empty; any other value does not.
     */
    private static boolean isEmptyValue(Object v) {
      if (v instanceof CharSequence) {
        CharSequence c = (CharSequence) v;
        return c.length() == 0;
      }
      if (v instanceof Collection) {
        return ((Collection) v).isEmpty();
      }
      if (v instanceof Map) {
        return ((Map) v).isEmpty();
      }
      if(v instanceof Optional){
        return !((Optional) v).isPresent();
      }
      if (v.getClass().isArray()) {
        return Array.getLength(v) == 0;
      }
      return false;
    }



    public Builder addValue(Object value) {
      return appendValue(value);
    }

    @Override
    public String toString() {
      // The flags are read once so the whole output follows one setting.
      boolean omitNullValuesSnapshot = omitNullValues;
      boolean omitEmptyValuesSnapshot = omitEmptyValues;
      String nextSeparator = "";
      StringBuilder builder = new StringBuilder(32);
      builder.append(className).append('{');
      for (ValueHolder valueHolder = head.next;
           valueHolder != null;
           valueHolder = valueHolder.next) {
        Object value = valueHolder.value;
        // Null values are kept unless omitNullValues is set. Non-null values are kept unless
        // omitEmptyValues is set and the value is empty.
        if (value == null ? !omitNullValuesSnapshot :
                !omitEmptyValuesSnapshot || !isEmptyValue(value)) {
          // The separator is empty for the first printed entry and a comma with a space for every
          // later one.
          builder.append(nextSeparator);
          nextSeparator = ", ";

          String name = valueHolder.name;
          if (name != null) {
            builder.append(name).append('=');
          }
          if (value != null && value.getClass().isArray()) {
            // Wrapping the array in a one-element Object array lets deepToString print primitive
            // and nested arrays, then the outer brackets are cut off. Example: an int array of 1
            // and 2 prints as [[1, 2]] and [1, 2] is appended.
            Object[] objectArray = {value};
            String arrayString = Arrays.deepToString(objectArray);
            builder.append(arrayString, 1, arrayString.length() - 1);
          } else {
            builder.append(value);
          }
        }
      }
      return builder.append('}').toString();
    }
  }
}
