/*
 * Record base exposing a fixed four-byte header; header bytes start null.
 */
package app.codec;

public abstract class HeaderRecord extends Record
{
	public static final byte[] header = { 31, 67, -74, 117 };
	
	protected HeaderRecord()
	{
		super(null);
	}
}
