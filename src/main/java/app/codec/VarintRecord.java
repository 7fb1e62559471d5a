package app.codec;

import varint.Varint;

/**Record with helpers for encoding signed values in variable-length form*/
public abstract class VarintRecord extends BufferRecord
{
	/**Bias added to a value encoded in the number of bytes given as index*/
	public static final long[] bitLimits = {
			0L,
			(1L<<(1*7-1))-1,	
			(1L<<(2*7-1))-1,
			(1L<<(3*7-1))-1,
			(1L<<(4*7-1))-1,
			(1L<<(5*7-1))-1,
			(1L<<(6*7-1))-1,
			(1L<<(7*7-1))-1,
			(1L<<(8*7-1))-1, };


	public static byte[] encode(long value)
	{
		int byteCount = byteCount(value);
		// The bias shifts the signed range to non-negative values. For example, -5 fits one byte
		// and is stored as -5 + 63 = 58.
		value += bitLimits[byteCount];
		
		return Varint.toBytes(value,byteCount);
	}
	
	
	/**
	 * Number of bytes needed to encode the signed value.
	 */
	public static int byteCount(long number)
	{
		// n bytes cover -(2^(7n-1))+1 up to 2^(7n-1). For one byte that is -63..64, which becomes
		// 0..127 after the bias of 63.
		if(number <= (1L<<(1*7-1))
			&& number >= -(1L<<(1*7-1)) +1)
			return 1;
			
		if(number <= (1L<<(2*7-1))
			&& number >= -(1L<<(2*7-1)) +1)
			return 2;

		if(number <= (1L<<(3*7-1))
			&& number >= -(1L<<(3*7-1)) +1)
			return 3;

		if(number <= (1L<<(4*7-1))
			&& number >= -(1L<<(4*7-1)) +1)
			return 4;

		if(number <= (1L<<(5*7-1))
			&& number >= -(1L<<(5*7-1)) +1)
			return 5;
		
		if(number <= (1L<<(6*7-1))
			&& number >= -(1L<<(6*7-1)) +1)
			return 6;
		
		if(number <= (1L<<(7*7-1))
			&& number >= -(1L<<(7*7-1)) +1)
			return 7;

		// Values outside the seven-byte range, including every large negative value, use 8 bytes
		// with a bias of 2^55-1.
		return 8;
	}
	
	
	protected VarintRecord()
	{
		super(null);
	}
}
