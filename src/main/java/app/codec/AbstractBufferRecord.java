/*
 * Buffer record base whose constructor leaves header bytes null.
 */
package app.codec;

public abstract class AbstractBufferRecord extends BufferRecord
{
	protected AbstractBufferRecord()
	{
		super(null);
	}
	
	
}
