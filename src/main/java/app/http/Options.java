/*
 * Map of option keys to values that can also be hashed. update feeds each explicitly stored pair
 * into a MessageDigest through Option.update, while get falls back to each option's default.
 * Equality and hash code depend only on the stored map, so defaults play no part.
 */
package app.http;

import java.security.MessageDigest;

import collection.ArrayMap;
import util.SimpleArrayMap;

/**
 * Holds values keyed by {@link Option}; an option without a stored value yields its default.
 */
public final  class Options implements DigestUpdatable {


  private final ArrayMap values = new SimpleArrayMap();


  private static void updateEntry(Option option, Object value, MessageDigest md) {
    option.update(value, md);
  }

  @Override
  public void update(MessageDigest messageDigest) {
    // Only values set through put or putAll reach the digest; an option left at its default adds
    // nothing.
    for (int i = 0; i < values.size(); i++) {
      Option option = (Option) values.keyAt(i);
      Object value = values.valueAt(i);
      updateEntry(option, value, messageDigest);
    }
  }

  public Object get(Option option) {
    return values.containsKey(option) ? values.get(option) : option.getDefaultValue();
  }

  public void putAll(Options other) {
    values.putAll(other.values);
  }

  /**
   * Returns this so puts can be chained.
   */
  public Options put(Option option, Object value) {
    values.put(option, value);
    return this;
  }


  @Override
  public boolean equals(Object other) {
    if (other instanceof Options) {
      Options otherOptions = (Options) other;
      return values.equals(otherOptions.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{values=" + values + '}';
  }

}
