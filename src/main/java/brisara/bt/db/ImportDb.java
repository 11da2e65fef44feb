/*
 * Command-line entry point that imports files through an FlvLoader: it parses the arguments, runs
 * the load and prints the result status to standard output. Errors go to standard error, and a
 * parse failure or any exception prints IMPORT FAILED instead of a status.
 */
package brisara.bt.db;

import brisara.bt.db.loader.Loader;
import brisara.bt.db.loader.impl.FlvLoader;

/**
 * ファイルを指定されたスキーマに従ってテーブルにインポートする
 */
public final class ImportDb
{
	static final String NOT_CONFIG_MESSAGE =
		"You must specify a config file when using the "
		+ "-conf argument";
	static final String UNSET_CONFIG_MESSAGE =
		"-confオプションを指定してください。";
	static final String TABLE_NOT_FOUND = "テーブル[{0}]が存在しないため" +
		"インポートが出来ませんでした。";

	private static final String IMPORT_FAILED = "IMPORT FAILED";

	/** コンストラクタ */
	private ImportDb()
	{

	}

	/**
	 * メインメソッド
	 * @param args 起動時のパラメータ
	 */
	public static void main(String[] args)
	{
		try
		{
			Loader loader = new FlvLoader();
			if (loader.parseArgs(args))
			{
				loader.execute();
				System.out.println(loader.getResultStatus());
				String err = loader.getErrorMessage();
				// When the message is null or empty, nothing is written to standard error.
				if (err != null && err.length() > 0)
				{
					System.err.println(loader.getErrorMessage());
				}
			}
			else
			{
				System.err.println(loader.getErrorMessage());
				System.out.println(IMPORT_FAILED);
			}
		}
		catch (Exception e)
		{
			System.err.println(e);
			for(final StackTraceElement ste : e.getStackTrace())
			{
				System.err.println(ste);
			}
			System.out.println(IMPORT_FAILED);
		}
	}
}
