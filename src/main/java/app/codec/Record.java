package app.codec;

import buffers.Buffer2;
import varint.Varint;

public abstract class Record
{
	public Buffer2 parent;
	
	/**Header bytes, counted in {@link #encodedSize()} after the content and its encoded length*/
	public byte[] data;
	
	/**Length of the content in bytes*/
	public int length = 0;
		
	public long position;
	
	public Record(byte[] data)
	{
		this.data = data;
	}

	/**Size of the record: header bytes, encoded length and content*/
	public long encodedSize()
	{
		// Example: 4 header bytes and 10 content bytes give 14, plus the size of the encoded
		// length 10.
		return data.length + Varint.sizeOf(length) + length;
	}

}
