/*
 * Abstract record base whose constructor leaves header bytes null.
 */
package app.codec;

public abstract class AbstractRecord extends Record
{
	protected AbstractRecord()
	{
		super(null);
	}
	
	
}
