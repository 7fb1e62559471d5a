/*
 * IOException subclass for failed HTTP requests that carries a status code. Every constructor
 * chains to the four-argument one, which stores the code.
 */
package app.http;

import java.io.IOException;

/**
 * Thrown when an HTTP request fails.
 */
public final  class HttpException extends IOException {
  /**
   * -1 when built from a message alone.
   */
  private final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed with status code: " + statusCode, statusCode);
  }

  public HttpException(String message) {
    this(message, -1);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  public HttpException(String message, int statusCode, Throwable cause) {
    super(message, cause);
    this.statusCode = statusCode;
  }
}
