/*
 * Imports fixed-length record files into database tables, driven by an XML import config and a
 * directory of XML mapping files. A caller supplies the config path through parseArgs or
 * setConfigFile, then calls execute. execute parses the config, opens one JDBC connection and
 * parses the matching mapping files. For each table entry it may create or recreate the table,
 * then passes every record of each matched source file to Table.insert. Results are read back
 * through getErrorMessage, getResultStatus and the success and failure path lists, all held on the
 * instance.
 */
package brisara.bt.db.loader.impl;

import brisara.bt.db.config.ImportConfig;
import brisara.bt.db.config.MappingConfig;
import brisara.bt.db.config.TableConfig;
import brisara.bt.db.loader.Loader;
import brisara.bt.db.model.Column;
import brisara.bt.db.model.Table;
import brisara.commons.io.FixedLengthInputStream;
import brisara.commons.util.NullSafeUtils;
import brisara.commons.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DirectoryScanner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FlvLoader implements Loader {

	private static final Log LOGGER = LogFactory.getLog(FlvLoader.class);

	static final String NOT_CONFIG_MESSAGE = "You must specify a config file when using the -conf argument";
	
	static final String UNSET_CONFIG_MESSAGE ="-conf\u30aa\u30d7\u30b7\u30e7\u30f3\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002";

	static final String TABLE_NOT_FOUND = "\u30c6\u30fc\u30d6\u30eb[{0}]\u304c\u5b58\u5728\u3057\u306a\u3044\u305f\u3081\u30a4\u30f3\u30dd\u30fc\u30c8\u304c\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002";

	static final String MAPPING_FILE_NOT_FOUND = "\u30de\u30c3\u30d4\u30f3\u30b0\u30d5\u30a1\u30a4\u30eb\u304c\u4e00\u3064\u3082\u5b58\u5728\u3057\u307e\u305b\u3093\u3002";

	static final String MAPPING_FILE_DIR_NOT_FOUND = "\u30de\u30c3\u30d4\u30f3\u30b0\u30d5\u30a1\u30a4\u30eb\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002";

	/**
	 * Set by parseArgs, execute or readMappingFiles whenever they report failure; it stays null on
	 * success.
	 */
	private String errorMessage;

	/**
	 * Filled from the -conf argument or setConfigFile; execute rejects null or empty values before
	 * touching the file system.
	 */
	private String configFile;

	/**
	 * Assigned in execute before readMappingFiles runs, which reads the mapping directory and
	 * extension from it.
	 */
	private ImportConfig importConfig;

	private List<MappingConfig> mappingConfigList = new ArrayList<MappingConfig>();

	private String resultStatus;

	private final List<String> successList = new ArrayList<String>();

	private final List<String> failureList = new ArrayList<String>();

	/**
	 * Shared by parseImportConfig and parseMappingConfig; both are synchronized so this instance's
	 * builder parses one document at a time.
	 */
	private final DocumentBuilder documentBuilder;

	private static final XPath XPATH = XPathFactory.newInstance().newXPath();

	/**
	 * setFeature throws ParserConfigurationException when the platform parser does not support a
	 * feature, so construction fails rather than continuing with entities enabled.
	 */
	public FlvLoader() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in config and mapping files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		documentBuilder = factory.newDocumentBuilder();
	}

	/**
	 * Each setting is read with string XPath evaluation, so a missing element or attribute yields
	 * an empty string rather than null. The string is passed as a system identifier, so it is
	 * resolved as a URI or path by the parser.
	 */
	private synchronized ImportConfig parseImportConfig() throws Exception {
		LOGGER
				.info("\u30a4\u30f3\u30dd\u30fc\u30c8\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb[" + configFile + "]\u306e\u30ed\u30fc\u30c9\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");
		ImportConfig config = new ImportConfig();

		// configFile\u306e\u30d1\u30fc\u30b9
		Document doc = documentBuilder.parse(new InputSource(configFile));
		String driverClassName = XPATH.evaluate(
				"import-config/driver-config/driverClassName", doc);
		config.setDriverClassName(StringHelper.trim(driverClassName));

		String url = XPATH.evaluate("import-config/driver-config/url", doc);
		config.setUrl(StringHelper.trim(url));

		String user = XPATH.evaluate("import-config/driver-config/user", doc);
		config.setUser(StringHelper.trim(user));

		String password = XPATH.evaluate(
				"import-config/driver-config/password", doc);
		config.setPassword(StringHelper.trim(password));

		String mappingFileDir = XPATH.evaluate(
				"import-config/mapping-files/@dir", doc);
		config.setMappingFileDir(StringHelper.trim(mappingFileDir));

		String mappingFileExt = XPATH.evaluate(
				"import-config/mapping-files/@ext", doc);
		config.setMappingFileExt(StringHelper.trim(mappingFileExt));

		LOGGER
				.info("\u30a4\u30f3\u30dd\u30fc\u30c8\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb[" + configFile + "]\u306e\u30ed\u30fc\u30c9\u3092\u7d42\u4e86\u3057\u307e\u3057\u305f\u3002");
		return config;
	}

	/**
	 * Scans every argument, so a later -conf overrides an earlier one; arguments other than -conf
	 * are ignored. Example: {"-conf"} sets NOT_CONFIG_MESSAGE and returns false, while
	 * {"-conf","a.xml"} sets configFile to a.xml. With no -conf at all it still returns true and
	 * leaves configFile unchanged.
	 */
	public boolean parseArgs(String[] args) {

		for (int i = 0; i < args.length; i++) {
			if ("-conf".equals(args[i])) {
				if (i == args.length - 1) {
					errorMessage = NOT_CONFIG_MESSAGE;
					return false;
				} else {
					configFile = args[i + 1];
				}
			}
		}

		return true;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public boolean execute() {

		// An absent path fails here without opening any connection.
		if (configFile == null || configFile.length() < 1) {
			errorMessage = UNSET_CONFIG_MESSAGE;
			resultStatus = IMPORT_FAILED;
			return false;
		}

		boolean result = false;
		Connection conn = null;
		File file = new File(configFile);

		try {

			// Turns a missing config into an exception so the catch block below records it the
			// same way as other errors.
			if (!file.exists()) {
				throw new FileNotFoundException(configFile);
			}

			importConfig = parseImportConfig();
			// Loads the driver class named in the config before DriverManager is asked for a
			// connection.
			Class.forName(importConfig.getDriverClassName());
			conn = DriverManager.getConnection(importConfig.getUrl(),
					importConfig.getUser(), importConfig.getPassword());

			// The connection is already open here; returning early still runs the finally block,
			// which closes it. readMappingFiles has already set errorMessage.
			if (!readMappingFiles()) {
				resultStatus = IMPORT_FAILED;
				return false;
			}

			for (MappingConfig mappingConfig : mappingConfigList) {

				LOGGER.debug("processing mappging config ...");
				for (TableConfig tableConfig : mappingConfig
						.getTableConfigList()) {

					Table table = new Table(conn);
					table.setName(tableConfig.getTableName());
					table.setColumnList(tableConfig.getColumnList());

					// create\u30aa\u30d7\u30b7\u30e7\u30f3\u304c\u6271\u308f\u308c\u3066\u3044\u308b\u5834\u5408\u3001\u8868\u304c\u7121\u3051\u308c\u3070\u751f\u6210\u3059\u308b\u3002
					if (tableConfig.isCreate()) {

						// force\u30aa\u30d7\u30b7\u30e7\u30f3\u304c\u6271\u308f\u308c\u3066\u3044\u308b\u5834\u5408\u3001\u8868\u304c\u3042\u308c\u3070\u4e00\u5ea6\u524a\u9664\u3059\u308b\u3002
						if (table.exists()) {

							// Tables that exist without force are kept as they are, so rows are
							// appended to existing data.
							if (tableConfig.isForce()) {
								table.drop();
								table.create();
							}
						} else {
							table.create();
						}
					}

					// Checked again because create may be false; a missing table is only logged,
					// and the import still ends as successful.
					if (table.exists()) {
						importFile(table, tableConfig);
					} else {
						MessageFormat mf = new MessageFormat(TABLE_NOT_FOUND);
						LOGGER.error(mf.format(new String[] { tableConfig
								.getTableName() }));
					}
				}

			}

			resultStatus = "IMPORT SUCCESSFUL";
			result = true;

		} catch (Exception e) {

			LOGGER.error("\u4f8b\u5916\u304c\u30b9\u30ed\u30fc\u3055\u308c\u307e\u3057\u305f\u3002", e);
			// Example: a missing config yields "FileNotFoundException : conf.xml" with the path
			// taken from configFile.
			errorMessage = e.getClass().getSimpleName() + " : "
					+ e.getMessage();

			resultStatus = IMPORT_FAILED;

		} finally {

			NullSafeUtils.close(conn);

		}

		return result;

	}

	/**
	 * Any IOException or TableException is rethrown after recording the file, so it stops the
	 * remaining files and tables and lands in execute's catch. Files already listed in successList
	 * stay listed.
	 */
	private void importFile(Table table, TableConfig tableConfig)
			throws IOException, Table.TableException {

		String srcPath = tableConfig.getSourceDir();
		// A table entry without src is treated as having nothing to import.
		if (StringUtils.isEmpty(srcPath)) {
			return;
		}

		int recSize = tableConfig.getRecordSize();

		DirectoryScanner ds = new DirectoryScanner();
		// Matching ignores case, and src is an Ant-style include pattern resolved under baseDir,
		// or under the working directory when baseDir is empty.
		ds.setCaseSensitive(false);
		String baseDir = tableConfig.getBaseDir();
		if (StringUtils.isEmpty(baseDir)) {
			ds.setBasedir(".");
		} else {
			ds.setBasedir(baseDir);
		}
		ds.setIncludes(new String[] { srcPath });
		ds.scan();
		String[] importFiles = ds.getIncludedFiles();

		// No matching files is logged but does not throw, so execute continues with the next
		// table.
		if (ds.getIncludedFilesCount() < 1) {
			LOGGER
					.error("\u30c7\u30a3\u30ec\u30af\u30c8\u30ea["
							+ srcPath
							+ "]\u306e\u30a2\u30af\u30bb\u30b9\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			return;
		}

		for (String filePath : importFiles) {

			// Included file names are relative to the scanner's base directory, so they are joined
			// back onto it here.
			File file = new File(ds.getBasedir() + File.separator + filePath);

			if (file.isDirectory()) {
				continue;
			}

			String canonicalPath = file.getCanonicalPath();
			FixedLengthInputStream in = null;

			try {

				in = new FixedLengthInputStream(new FileInputStream(file));
				String rec = null;
				// A recordSize of zero or less reads no records, yet the file is still added to
				// successList. A missing recordSize attribute gives zero.
				if (recSize > 0) {
					// Each call returns one record of recSize units; null ends the file.
					while ((rec = in.readLine(recSize)) != null) {
						table.insert(rec);
					}
				}

				successList.add(canonicalPath);
				LOGGER.info(canonicalPath + " \u3092\u8aad\u307f\u8fbc\u307f\u307e\u3057\u305f\u3002");

			} catch (IOException e) {

				failureList.add(canonicalPath);
				LOGGER.error(canonicalPath
						+ " \u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
				throw e;

			} catch (Table.TableException e) {

				failureList.add(canonicalPath);
				LOGGER.error(canonicalPath
						+ " \u306e\u30a4\u30f3\u30dd\u30fc\u30c8\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
				throw e;

			} finally {

				NullSafeUtils.close(in);
			}
		}

	}

	/**
	 * Every accepted file is parsed before the empty check, so a parse error propagates as an
	 * exception instead of returning false.
	 */
	private boolean readMappingFiles() throws Exception {

		LOGGER.info("\u30de\u30c3\u30d4\u30f3\u30b0\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");
		File dir = new File(importConfig.getMappingFileDir());

		if (dir.exists() && dir.isDirectory()) {

			File[] files = dir.listFiles(new MappingFileFilter(importConfig
					.getMappingFileExt()));

			for (File f : files) {
				mappingConfigList.add(parseMappingConfig(f));
			}

			LOGGER.info("\u30de\u30c3\u30d4\u30f3\u30b0\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u3092\u7d42\u4e86\u3057\u307e\u3057\u305f\u3002");

			// An existing directory with no file of the configured extension counts as failure.
			if (files.length == 0) {
				errorMessage = MAPPING_FILE_NOT_FOUND;
				return false;
			}
		} else {
			errorMessage = MAPPING_FILE_DIR_NOT_FOUND;
			return false;
		}

		return true;
	}

	private synchronized MappingConfig parseMappingConfig(File f)
			throws Exception {
		LOGGER
				.info("\u30de\u30c3\u30d4\u30f3\u30b0\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb[" + f + "]\u306e\u30ed\u30fc\u30c9\u3092\u958b\u59cb\u3057\u307e\u3059\u3002");

		Document doc = documentBuilder.parse(f);

		// Compiled once per file and reused for every table and column node; the relative paths
		// are evaluated against whichever node is passed in.
		XPathExpression nameExpre = XPATH.compile("./@name");
		XPathExpression createExpre = XPATH.compile("./@create");
		XPathExpression forceExpre = XPATH.compile("./@force");
		XPathExpression baseDirExpre = XPATH.compile("./@baseDir");
		XPathExpression srcExpre = XPATH.compile("./@src");
		XPathExpression recSizeExpre = XPATH.compile("./@recordSize");
		XPathExpression columnExpre = XPATH.compile("./column");
		XPathExpression typeExpre = XPATH.compile("./@type");
		XPathExpression sizeExpre = XPATH.compile("./@size");
		XPathExpression patternExpre = XPATH.compile("./@pattern");
		XPathExpression byteLengthExpre = XPATH.compile("./@byteLength");

		MappingConfig mappingConfig = new MappingConfig();
		NodeList tableNodes = (NodeList) XPATH.evaluate("mapping-config/table",
				doc, XPathConstants.NODESET);

		for (int i = 0; i < tableNodes.getLength(); i++) {

			TableConfig tableConfig = new TableConfig();
			Node tableNode = tableNodes.item(i);
			tableConfig.setTableName(nameExpre.evaluate(tableNode));
			// Boolean.valueOf accepts "true" in any letter case; an absent attribute evaluates to
			// "" and becomes false.
			tableConfig.setCreate(Boolean.valueOf(createExpre
					.evaluate(tableNode)));
			tableConfig.setForce(Boolean
					.valueOf(forceExpre.evaluate(tableNode)));
			tableConfig.setBaseDir(baseDirExpre.evaluate(tableNode));
			tableConfig.setSourceDir(srcExpre.evaluate(tableNode));
			// A numeric evaluation of an absent attribute gives NaN, and NaN.intValue() is 0; "80"
			// gives 80.
			tableConfig.setRecordSize(((Number) recSizeExpre.evaluate(tableNode,
					XPathConstants.NUMBER)).intValue());

			NodeList columnNodes = (NodeList) columnExpre.evaluate(tableNode,
					XPathConstants.NODESET);

			for (int j = 0; j < columnNodes.getLength(); j++) {
				Node columnNode = columnNodes.item(j);

				// Column size follows the same NaN-to-zero rule as recordSize.
				Column col = new Column(nameExpre.evaluate(columnNode),
						typeExpre.evaluate(columnNode), ((Number) sizeExpre
								.evaluate(columnNode, XPathConstants.NUMBER))
								.intValue());

				col.setPattern(patternExpre.evaluate(columnNode));

				col.setByteLength(Boolean.valueOf(byteLengthExpre
						.evaluate(columnNode)));

				tableConfig.addColumn(col);

			}

			mappingConfig.addTableConfig(tableConfig);
		}

		LOGGER.info("\u30de\u30c3\u30d4\u30f3\u30b0\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb[" + f + "]\u306e\u30ed\u30fc\u30c9\u3092\u7d42\u4e86\u3057\u307e\u3057\u305f\u3002");
		return mappingConfig;
	}

	/**
	 * Accepts a file when the text after its last dot equals the configured extension exactly,
	 * with case kept. Example: with ext "xml", "orders.map.xml" splits into [orders, map, xml] and
	 * is accepted. A null extension is stored as an empty string.
	 */
	private static class MappingFileFilter implements FilenameFilter {

		private String acceptExt;

		public MappingFileFilter(String ext) {
			super();
			acceptExt = "";

			if (ext != null) {
				acceptExt = ext;
			}
		}

		public boolean accept(File dir, String name) {
			// A name with no dot yields a single element, so the whole name is compared with the
			// extension.
			String[] names = name.split("\\.");
			return acceptExt.equals(names[names.length - 1]);
		}

	}

	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * Returns the instance's own list rather than a copy, so the caller sees entries added by
	 * later imports.
	 */
	public List<String> getSuccessFiles() {
		return successList;
	}

	public List<String> getFailureFiles() {
		return failureList;
	}

}
