package brisara.bt.db.config;

/**
 * インポート設定を保持する
 */
public class ImportConfig
{
	private String driverClassName;
	private String url;
	private String user;
	private String password;
	private String mappingFileDir;
	private String mappingFileExt;

	/**
	 * @param value JDBCドライバのクラス名
	 */
	public void setDriverClassName(final String value)
	{
		this.driverClassName = value;
	}

	/**
	 * @return JDBCドライバのクラス名
	 */
	public String getDriverClassName()
	{
		return this.driverClassName;
	}

	/**
	 * @param value 接続先のURL
	 */
	public void setUrl(final String value)
	{
		this.url = value;
	}

	/**
	 * @return 接続先のURL
	 */
	public String getUrl()
	{
		return this.url;
	}

	/**
	 * @param value 接続ユーザ
	 */
	public void setUser(final String value)
	{
		this.user = value;
	}

	/**
	 * @return 接続ユーザ
	 */
	public String getUser()
	{
		return this.user;
	}

	/**
	 * @param value 接続パスワード
	 */
	public void setPassword(final String value)
	{
		this.password = value;
	}

	/**
	 * @return 接続パスワード
	 */
	public String getPassword()
	{
		return this.password;
	}

	/**
	 * @param dir マッピングファイルが存在するディレクトリ
	 */
	public void setMappingFileDir(final String dir)
	{
		this.mappingFileDir = dir;
	}

	/**
	 * @return マッピングファイルが存在するディレクトリ
	 */
	public String getMappingFileDir()
	{
		return this.mappingFileDir;
	}

	/**
	 * @param ext マッピングファイルの拡張子
	 */
	public void setMappingFileExt(final String ext)
	{
		this.mappingFileExt = ext;
	}

	/**
	 * @return マッピングファイルの拡張子
	 */
	public String getMappingFileExt()
	{
		return this.mappingFileExt;
	}
}
