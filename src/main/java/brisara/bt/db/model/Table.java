/*
 * Builds and runs SQL on a caller-supplied JDBC connection for one named table and its ordered
 * list of columns. The name must be set before create, exists, drop or insert, each of which
 * checks it first. Table and column names and types are spliced into the SQL text, while insert
 * values go through a prepared statement. Columns of type "ignore" are left out of both the CREATE
 * TABLE and the INSERT, but they still take a position in the input. insert(String) cuts a
 * fixed-width record into one piece per column and hands the pieces to insert(Object[]), which
 * turns date strings into java.sql.Date using each column's pattern.
 */
package brisara.bt.db.model;

import brisara.commons.util.NullSafeUtils;
import brisara.commons.util.StringHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Table {
	private final static Log LOGGER = LogFactory.getLog(Table.class);
	/**
	 * Four placeholders, which convert fills in this order: table name, column name, the raw value
	 * and the date pattern.
	 */
	private static final String MSG_DATA_CONVERT_FAILD;

	static {
		StringBuilder sb = new StringBuilder("データ型の変換に失敗しました。");
		sb.append("(table={0}, name={1}, value={2},pattern={3})");
		MSG_DATA_CONVERT_FAILD = sb.toString();
	}

	private Connection connection;

	private String name;

	private List<Column> columns;

	{
		// Starts with an empty list so addColumn works at once; setColumnList can later replace it
		// with the caller's list.
		columns = new ArrayList<Column>();
	}

	public Table(Connection conn) {
		this.connection = conn;
	}

	/**
	 * Needs a name and at least one column. Each kept column adds "name type" verbatim, so columns
	 * a "varchar(10)", b "ignore" and c "int" on table T give "CREATE TABLE T(a varchar(10), c
	 * int)".
	 */
	public void create() throws SQLException, TableException {
		validTableName();

		if (columns == null || columns.isEmpty()) {
			throw new TableException("カラムが未設定です。");
		}

		Statement stat = null;
		try {
			stat = connection.createStatement();

			StringBuilder sql = new StringBuilder("CREATE TABLE ");
			sql.append(name).append("(");

			int idx = 0;
			for (Column c : columns) {
				if (!Column.IGNORE.equalsIgnoreCase(c.getType())) {
					// idx counts columns already written, not list positions, so no leading comma
					// appears when the first columns are ignored.
					if (idx != 0) {
						sql.append(", ");
					}
					sql.append(c.getName()).append(" ").append(c.getType());
					idx++;
				}
			}
			sql.append(")");

			LOGGER.info("SQL : " + sql);
			stat.execute(sql.toString());

		} finally {
			// Only the statement is closed here; the connection belongs to the caller and stays
			// open.
			NullSafeUtils.close(stat);
		}
	}

	public void setName(String tableName) {
		name = tableName;
	}

	/**
	 * indicates that this table is in database or not.
	 *
	 * @return If this table exists true
	 * @throws TableException
	 */
	public boolean exists() throws TableException {
		// The answer depends only on whether the query runs; no rows are read. Any SQLException is
		// logged and turned into false, and TableException is thrown only when no name is set.
		boolean exists = true;
		validTableName();

		PreparedStatement pstat = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT 1 FROM " + name;

			LOGGER.info("SQL : " + sql);
			pstat = connection.prepareStatement(sql);
			rs = pstat.executeQuery();

		} catch (SQLException e) {
			LOGGER.info(e.getMessage());
			exists = false;
		} finally {
			NullSafeUtils.close(rs);
			NullSafeUtils.close(pstat);
		}
		return exists;
	}

	/**
	 * Needs a name; any SQLException from the DROP reaches the caller unchanged.
	 */
	public void drop() throws TableException, SQLException {
		validTableName();

		Statement stat = null;

		try {
			stat = connection.createStatement();
			String sql = "DROP TABLE " + name;

			LOGGER.info("SQL : " + sql);
			stat.execute(sql);

		} finally {
			NullSafeUtils.close(stat);
		}
	}

	private void validTableName() throws TableException {
		if (name == null || name.length() == 0) {
			throw new TableException("テーブル名が未設定です。");
		}
	}

	public void addColumn(Column col) {
		columns.add(col);
	}

	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * The given list is stored as the column list, so later addColumn calls append to that same
	 * list.
	 */
	public void setColumnList(List<Column> cols) {
		this.columns = cols;
	}

	/**
	 * Inserts the values in column order; columns of type "ignore" are skipped.
	 *
	 * @param values
	 * @throws TableException
	 */
	public void insert(Object[] values) throws TableException {
		validTableName();

		StringBuilder sql = new StringBuilder("INSERT INTO ");
		sql.append(name).append("(");

		List<Column> insertColumns = new ArrayList<Column>();
		List<Object> insertValues = new ArrayList<Object>();

		int insIdx = 0;
		// Values pair with columns by position, and the loop stops at the shorter of the two. With
		// columns a, b (ignore), c and values {1, 2, 3}, the SQL becomes "INSERT INTO T(a, c)
		// values(?, ?)" and binds 1 and 3.
		for (int cIdx = 0; cIdx < columns.size() && cIdx < values.length; cIdx++) {
			Column column = columns.get(cIdx);
			if (!Column.IGNORE.equalsIgnoreCase(column.getType())) {
				if (insIdx == 0) {
					sql.append(column.getName());
				} else {
					sql.append(", ").append(column.getName());
				}

				insertColumns.add(column);
				insertValues.add(values[cIdx]);
				insIdx++;
			}
		}
		sql.append(") values(");

		// One "?" is written for each kept column, in the same order as the column names.
		int insertColCnt = insertColumns.size();

		for (int i = 0; i < insertColCnt; i++) {
			if (i == 0) {
				sql.append("?");
			} else {
				sql.append(", ?");
			}
		}
		sql.append(")");

		PreparedStatement pstat = null;
		Collection<Object> valueList = new ArrayList<Object>();

		try {
			pstat = connection.prepareStatement(sql.toString());

			int aIdx = 0;
			int pIdx = 1;
			// aIdx indexes the kept lists from 0, while pIdx is the 1-based JDBC parameter index,
			// so the two always stay one apart.
			while (aIdx < insertColCnt) {
				// インサート対象列の値が文字列の場合、型変換が必要かもしれない。
				Object convertValue = convert(insertValues.get(aIdx),
						insertColumns.get(aIdx));

				// Bound values are gathered only when debug logging is on, so the error path below
				// has something to print.
				if (LOGGER.isDebugEnabled()) {
					valueList.add(convertValue);
				}

				pstat.setObject(pIdx, convertValue);

				aIdx++;
				pIdx++;
			}
			pstat.execute();

		} catch (SQLException e) {
			// On failure the SQL is logged as an error and the bound values at debug level; the
			// SQLException is then wrapped in a TableException.
			LOGGER.error("SQL : " + sql);
			StringBuilder sb = new StringBuilder("values : ");
			if (LOGGER.isDebugEnabled()) {
				for (Object o : valueList) {
					sb.append("[").append(o).append("]");
				}
			}
			LOGGER.debug(sb);
			throw new TableException(e);
		} finally {
			NullSafeUtils.close(pstat);
		}

	}

	/**
	 * Only a String value in a column whose type is "date" (any case) is changed. Every other
	 * value, including a Date already built, is returned as it is.
	 */
	private Object convert(Object srcValue, Column column) throws TableException {
		// もし文字列の場合は、型変換が必要かもしれない。
		Object result = srcValue;
		if (srcValue instanceof String) {

			String strValue = (String) srcValue;

			if (Column.DATE.equalsIgnoreCase(column.getType())) {
				SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
						.getDateInstance();
				// With lenient parsing off, out-of-range fields such as month 13 throw
				// ParseException instead of rolling over into the next year.
				sdf.setLenient(false);
				sdf.applyPattern(column.getPattern());
				try {
					Date utilDate = sdf.parse(strValue);
					// Converted through epoch milliseconds so that setObject binds an SQL DATE.
					result = new java.sql.Date(utilDate.getTime());
				} catch (ParseException e) {
					// The ParseException is kept as the cause of the TableException.
					String message = new MessageFormat(MSG_DATA_CONVERT_FAILD)
							.format(new String[] { name, column.getName(),
									strValue, column.getPattern() });
					throw new TableException(message, e);
				}
			}
		}
		return result;
	}

	/**
	 * カラム定義の順番と、文字列の先頭から引き出される値の順番とが同じである必要あり。
	 *
	 * @param fixedString
	 * @throws TableException
	 */
	public void insert(String fixedString) throws TableException {
		LOGGER.debug("Insert String: " + fixedString);

		StringBuilder sb = new StringBuilder(fixedString);

		List<String> values = new ArrayList<String>();
		// Each column takes one piece of the record, in column order: carveBytes for byte-length
		// columns and carve otherwise, both given the column's size. The loop ends when the buffer
		// is empty or every column has a piece.
		for (int i = 0; sb.length() > 0 && i < columns.size(); i++) {
			Column col = columns.get(i);
			if (col.isByteLength()) {
				values.add(StringHelper.carveBytes(sb, col.getSize()));
			} else {
				values.add(StringHelper.carve(sb, col.getSize()));
			}
		}

		// Ignore columns also took a piece above, which keeps later pieces lined up with their
		// columns; insert(Object[]) then drops those pieces. A short record yields fewer values,
		// and only that many leading columns are inserted.
		insert(values.toArray());

	}

	/**
	 * Checked exception for a missing name or columns, a failed date conversion, or a wrapped SQL
	 * error during insert.
	 */
	public static final class TableException extends Exception {
		public TableException(String message) {
			super(message);
		}

		public TableException(Throwable cause) {
			super(cause);
		}

		public TableException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
