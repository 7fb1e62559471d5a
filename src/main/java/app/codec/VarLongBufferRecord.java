package app.codec;

public abstract class VarLongBufferRecord extends BufferRecord
{
	/**Number of bytes needed for the value without its leading zero bytes, at least one*/
	public static int countBytes(long number)
	{
	    if (number == 0)
	        return 1;
	    int i = 0;
	    // For example, 0x1234 skips six zero bytes and returns 2. Any negative value returns 8.
	    for (; ((0xFF00000000000000L >>> i * 8) & number) == 0 && i < 8; i++); //skip leading zero bytes
	    return 8 - i;
	}

	protected VarLongBufferRecord()
	{
		super(null);
	}
}
