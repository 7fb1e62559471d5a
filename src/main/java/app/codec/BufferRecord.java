package app.codec;

import java.nio.ByteBuffer;

import varint.Varint;

/**Record whose content is held in a byte buffer*/
public class BufferRecord extends Record
{
	/**Content of this record, a slice of the buffer given to {@link #setBuffer(ByteBuffer)}*/
	public ByteBuffer buffer;
	
	protected boolean released = false;
	
	@Override
	public long encodedSize()
	{
		// With a missing or empty buffer the length field is used instead, so a length set without
		// a buffer still counts.
		return buffer != null && buffer.limit() != 0
				//content, its encoded length and the header bytes
				? (long) buffer.limit()+ Varint.sizeOf(buffer.limit()) + data.length
				//no buffered content: use the length field
				: super.encodedSize();
	}
	
	public BufferRecord(byte[] data)
	{
		super(data);
	}
	
	public void setBuffer(ByteBuffer buffer)
	{	//the content starts at the given buffer's position, its limit becomes the length
		// The slice has its own position and limit, so moving the caller's buffer afterwards does
		// not shift this record's content.
		this.buffer = buffer.slice();
		this.length = this.buffer.limit();
	}

	
}
