package brisara.commons.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 固定長レコードを読み込むストリーム
 */
public class FixedLengthInputStream extends FilterInputStream
{
	/**
	 * @param in 読み込み元のストリーム
	 */
	public FixedLengthInputStream(final InputStream in)
	{
		super(in);
	}

	/**
	 * 次のレコードを読み込む
	 * @param length 1レコードのバイト数
	 * @return レコードの文字列（最後のレコードは読めた分だけ）、ストリームの終わりではnull
	 * @throws IOException 読み込みに失敗した場合
	 */
	public String readLine(final int length) throws IOException
	{
		final byte[] record = readNBytes(length);
		if (record.length == 0)
		{
			return null;
		}
		return new String(record);
	}
}
