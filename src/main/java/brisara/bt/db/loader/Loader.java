package brisara.bt.db.loader;

import java.util.List;

/**
 * DB読み込みインターフェース
 */
public interface Loader
{
	/**
	 * Interface fields are implicitly public static final; ImportDb prints its own equal string
	 * rather than this one.
	 */
	static final String IMPORT_FAILED = "IMPORT FAILED";

	/** 
	 * 引数のパース 
	 * @param args 引数
	 * @return 解析が正常出来ればtrue
	 */
	public boolean parseArgs(String[] args);

	/** 
	 * エラーメッセージを返す 
	 * @return エラーメッセージ
	 */
	public String getErrorMessage();

	/**
	 * 設定ファイルを設定
	 * @param configFile 設定ファイルのパス
	 */
	public void setConfigFile(String configFile);

	/** 
	 *　処理実行 
	 */
	public boolean execute();

	/**
	 * 結果のステータスを取得
	 * @return 結果メッセージ
	 */
	public String getResultStatus();

	/**
	 * 取込み成功リストを返す
	 * @return 取込み成功リスト
	 */
	public List<String> getSuccessFiles();

	/**
	 * 取込み失敗リストを返す
	 * @return 取込み失敗リスト
	 */
	public List<String> getFailureFiles();
}
