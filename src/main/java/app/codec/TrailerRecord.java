/*
 * Header record subtype that adds a fixed four-byte trailer constant.
 */
package app.codec;

public abstract class TrailerRecord extends HeaderRecord
{
	public static final byte[] trailer = { Integer.BYTES*6, 83,-128,103 };
}
