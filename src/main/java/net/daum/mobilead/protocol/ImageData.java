package net.daum.mobilead.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 내려받은 광고 이미지와 그 MIME 타입.
 */
public class ImageData
{
	private byte[] data = null;
	private String mime = null;

	/**
	 * Stream에서 length 만큼 읽는다. 그보다 짧으면 EOFException.
	 */
	public void setData(InputStream is, int length) throws IOException
	{
		// A negative length throws NegativeArraySizeException.
		byte[] buffer = new byte[length];
		new DataInputStream(is).readFully(buffer);
		// Assigned only after a full read, so a failed read leaves the old data.
		data = buffer;
	}

	public void setMime(String mime)
	{
		this.mime = mime;
	}

	public byte[] getData()
	{
		return data;
	}
}
