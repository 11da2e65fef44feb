/*
 * Closes an AutoCloseable so that neither a null argument nor an Exception thrown by close reaches
 * the caller; such exceptions are only logged as warnings.
 */
package brisara.commons.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * nullを考慮したユーティリティ
 */
public final class NullSafeUtils
{
	private static final Log LOGGER = LogFactory.getLog(NullSafeUtils.class);

	/** コンストラクタ */
	private NullSafeUtils()
	{
	}

	/**
	 * 資源を閉じる。nullの場合は何もしない。
	 * @param resource 接続、ステートメント、結果セット、ストリームなど
	 */
	public static void close(final AutoCloseable resource)
	{
		if (resource == null)
		{
			return;
		}
		try
		{
			resource.close();
		}
		catch (Exception e)
		{
			// Errors are not caught and still propagate.
			LOGGER.warn("クローズに失敗しました。", e);
		}
	}
}
