/*
 * Buffer record base whose constructor passes null header bytes upward.
 */
package app.codec;

public abstract class PlainBufferRecord extends BufferRecord
{
	protected PlainBufferRecord()
	{
		super(null);
	}
}
