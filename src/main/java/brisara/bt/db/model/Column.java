package brisara.bt.db.model;

import org.apache.commons.lang.StringUtils;

public class Column {
	private static final String MSG_PATTERN_NOTSET = "日付パターンが指定されていません。";

	//
	// Datatype Categories
	//
	// Be noted: By the way, the option "ignore" is still in a category of
	// datatype.
	//

	/**
	 * Specify this as type of a column, then the column is skipped when the
	 * table is created and when values are inserted.
	 */
	public static final String IGNORE = "ignore";

	/**
	 * Specify this as type of a column, then a string value must be able to
	 * be parsed into a date with the column's pattern.
	 */
	public static final String DATE = "date";

	private String name;

	private String type;

	private String pattern;

	/**
	 * Zero unless given. Table.insert(String) takes this many characters for the column, or bytes
	 * when byteLength is set.
	 */
	private int size;

	private boolean byteLength;

	public Column(String name, String type) {
		super();
		this.name = name;
		this.type = type;
	}

	public Column(String name, String type, int size) {
		this(name, type);
		this.size = size;
	}

	public Column(String name, String type, String pattern) {
		this(name, type);
		setPattern(pattern);
	}

	public Column(String name, String type, int size, String pattern) {
		this(name, type, size);
		setPattern(pattern);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPattern() {
		return pattern;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Throws IllegalArgumentException when type is "date", in any case, and pattern is null or
	 * empty. The pattern is stored before the check, and the check reads type, so type must be set
	 * first.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
		if (DATE.equalsIgnoreCase(type) && StringUtils.isEmpty(pattern)) {
			throw new IllegalArgumentException(MSG_PATTERN_NOTSET);
		}
	}

	public boolean isByteLength() {
		return byteLength;
	}

	public void setByteLength(boolean byteLength) {
		this.byteLength = byteLength;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
