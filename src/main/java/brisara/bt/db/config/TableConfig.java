package brisara.bt.db.config;

import brisara.bt.db.model.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * テーブル情報を保持する
 */
public class TableConfig
{
	private String tableName;
	/**
	 * create and force are false unless set.
	 */
	private boolean create;
	private boolean force;
	/**
	 * Columns are kept in insertion order; getColumnList returns this same list, not a copy.
	 */
	private List<Column> columns = new ArrayList<Column>();
	private String sourceDir;
	/**
	 * This stays 0 until setRecordSize is called.
	 */
	private int recordSize;
	private String baseDir;

	/**
	 * @param value テーブル名を取り込む
	 */
	public void setTableName(final String value)
	{
		this.tableName = value;
	}

	/**
	 * @param b forceの値を設定
	 */
	public void setForce(final boolean b)
	{
		this.force = b;
	}

	/**
	 * @param b createの値を設定
	 */
	public void setCreate(final boolean b)
	{
		this.create = b;
	}

	/**
	 * @return テーブル名を返す
	 */
	public String getTableName()
	{
		return this.tableName;
	}

	/**
	 * @return テーブルを生成するかどうか
	 */
	public boolean isCreate()
	{
		return create;
	}

	/**
	 * @return 既存のテーブルを上書きするかどうか
	 */
	public boolean isForce()
	{
		return this.force;
	}

	/**
	 * カラムを追加
	 * @param col カラム設定オブジェクト
	 */
	public void addColumn(final Column col)
	{
		this.columns.add(col);
	}

	/**
	 * カラム設定のリストを返す
	 * @return カラムのリスト
	 */
	public List<Column> getColumnList()
	{
		return this.columns;
	}

	/**
	 * 読み込みの対象となるディレクトリを設定
	 * @param dir インポート対象ファイルが存在するベースディレクトリ
	 */
	public void setSourceDir(final String dir)
	{
		this.sourceDir = dir;
	}

	/**
	 * @return 読み込みの対象となるディレクトリ
	 */
	public String getSourceDir()
	{
		return this.sourceDir;
	}

	/**
	 * @return 1レコードのバイト数
	 */
	public int getRecordSize()
	{
		return recordSize;
	}

	/**
	 * @param recordSize 1レコードのバイト数
	 */
	public void setRecordSize(int recordSize)
	{
		this.recordSize = recordSize;
	}

	public void setBaseDir(final String value)
	{
		this.baseDir = value;
	}

	public String getBaseDir()
	{
		return this.baseDir;
	}
}
