package brisara.commons.util;

/**
 * 文字列のユーティリティ
 */
public final class StringHelper
{
	/** コンストラクタ */
	private StringHelper()
	{
	}

	/**
	 * 前後の空白を取り除く
	 * @param value 文字列
	 * @return 空白を取り除いた文字列、nullの場合はnull
	 */
	public static String trim(final String value)
	{
		return value == null ? null : value.trim();
	}

	/**
	 * バッファの先頭から指定された文字数を切り出す
	 * @param sb バッファ（切り出した分は取り除かれる）
	 * @param length 文字数
	 * @return 切り出した文字列、バッファが足りない場合は残りすべて
	 */
	public static String carve(final StringBuilder sb, final int length)
	{
		final int end = Math.min(length, sb.length());
		final String result = sb.substring(0, end);
		sb.delete(0, end);
		return result;
	}

	/**
	 * バッファの先頭から指定されたバイト数に収まる文字を切り出す
	 * @param sb バッファ（切り出した分は取り除かれる）
	 * @param length バイト数（プラットフォームのデフォルト文字セット）
	 * @return 切り出した文字列
	 */
	public static String carveBytes(final StringBuilder sb, final int length)
	{
		int end = 0;
		int bytes = 0;
		while (end < sb.length())
		{
			final int next = end + Character.charCount(sb.codePointAt(end));
			bytes += sb.substring(end, next).getBytes().length;
			if (bytes > length)
			{
				break;
			}
			end = next;
		}
		return carve(sb, end);
	}
}
