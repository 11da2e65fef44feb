/*
 * Holds the table settings to import, in the order they were added; the getter returns the list
 * itself, so changes made through it affect this config.
 */
package brisara.bt.db.config;

import java.util.ArrayList;
import java.util.List;

/**
 * マッピング設定
 */
public class MappingConfig
{
	private List<TableConfig> tableConfigList = new ArrayList<TableConfig>();

	/**
	 * TableConfigを取り込む
	 * @param tableConfig テーブル設定
	 */
	public void addTableConfig(TableConfig tableConfig)
	{
		this.tableConfigList.add(tableConfig);
	}

	/**
	 * @return 読み込みの対象となるテーブル設定のリストを返す
	 */
	public List<TableConfig> getTableConfigList()
	{
		return this.tableConfigList;
	}
}
