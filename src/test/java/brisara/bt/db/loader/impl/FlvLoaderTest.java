/*
 * Writes an import-config XML, a mapping XML and a fixed-length data file into a temporary folder,
 * runs FlvLoader against an H2 database file in that same folder, then reads table T back. Runs go
 * either through ImportDb.main with console output captured, or straight through FlvLoader to
 * inspect its status, error message and lists of success and failure files.
 */
package brisara.bt.db.loader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brisara.bt.db.ImportDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlvLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private String write(String name, String text) throws Exception {
		File file = new File(path(name));
		file.getParentFile().mkdirs();
		// getBytes uses the platform default charset, so the byte-counted NAME column depends on
		// it.
		Files.write(file.toPath(), text.getBytes());
		return file.getPath();
	}

	/**
	 * The mapping directory is a parameter so tests can point it at a missing or empty folder; the
	 * empty password element matches the empty password used in connect.
	 */
	private String config(String mappingDir) throws Exception {
		return write("import-config.xml", "<import-config><driver-config>"
				+ "<driverClassName>org.h2.Driver</driverClassName><url>jdbc:h2:" + path("db")
				+ "</url><user>sa</user><password/></driver-config><mapping-files dir=\""
				+ mappingDir + "\" ext=\"xml\"/></import-config>");
	}

	/** 1レコード: ID(2) + NAME(6バイト) + SKIP(2) + HIRED(8) */
	private String prepare(String create, String force, String data) throws Exception {
		write("data/in.dat", data);
		// The four sizes add up to 2+6+2+8 = 18 bytes, matching recordSize; the ignore column is
		// read past but, as rows shows, not stored.
		write("mapping/t.xml", "<mapping-config><table name=\"T\" create=\"" + create
				+ "\" force=\"" + force + "\" baseDir=\"" + path("data")
				+ "\" src=\"*.dat\" recordSize=\"18\">"
				+ "<column name=\"ID\" type=\"INTEGER\" size=\"2\"/>"
				+ "<column name=\"NAME\" type=\"VARCHAR(10)\" size=\"6\" byteLength=\"true\"/>"
				+ "<column name=\"SKIP\" type=\"ignore\" size=\"2\"/>"
				+ "<column name=\"HIRED\" type=\"date\" size=\"8\" pattern=\"yyyyMMdd\"/>"
				+ "</table></mapping-config>");
		return config(path("mapping"));
	}

	private FlvLoader load(String create, String force, String data) throws Exception {
		FlvLoader loader = new FlvLoader();
		assertTrue(loader.parseArgs(new String[] { "-conf", prepare(create, force, data) }));
		loader.execute();
		return loader;
	}

	private Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:h2:" + path("db"), "sa", "");
	}

	/**
	 * Each row becomes its column values, each followed by '|', one line per row ordered by ID, so
	 * a whole table compares as one string.
	 */
	private String rows() throws Exception {
		try (Connection conn = connect(); Statement stat = conn.createStatement();
				ResultSet rs = stat.executeQuery("SELECT * FROM T ORDER BY ID")) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(rs.getObject(i)).append('|');
				}
				sb.append('\n');
			}
			return sb.toString();
		}
	}

	/**
	 * Both streams go to one buffer so the order of the status line and the error message is
	 * checked too; finally restores them even when main throws.
	 */
	private String runMain(String... args) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		try {
			ImportDb.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	@Test
	public void importsFixedLengthRecords() throws Exception {
		// Two 18-byte records: NAME takes 6 bytes, which holds the two kanji only where the
		// default charset encodes each in three bytes, as UTF-8 does. ID "01" becomes 1, "Smith "
		// keeps its trailing space and yyyyMMdd "20240401" becomes 2024-04-01.
		String conf = prepare("true", "true", "01山田xx2024040102Smith xx20230115");
		assertEquals("IMPORT SUCCESSFUL\n", runMain("-conf", conf));
		assertEquals("1|山田|2024-04-01|\n2|Smith |2023-01-15|\n", rows());
	}

	@Test
	public void confArgumentIsRequired() throws Exception {
		assertEquals(FlvLoader.NOT_CONFIG_MESSAGE + "\nIMPORT FAILED\n", runMain("-conf"));
		// The order differs: with "-conf" but no value the message comes before the status line,
		// with no arguments after it.
		assertEquals("IMPORT FAILED\n" + FlvLoader.UNSET_CONFIG_MESSAGE + "\n", runMain());
	}

	@Test
	public void mappingFilesMustExist() throws Exception {
		FlvLoader loader = new FlvLoader();
		// A mapping directory that does not exist and one that exists but is empty give different
		// errors, both through execute without parseArgs.
		loader.setConfigFile(config(path("none")));
		assertFalse(loader.execute());
		assertEquals(FlvLoader.MAPPING_FILE_DIR_NOT_FOUND, loader.getErrorMessage());

		tmp.newFolder("empty");
		loader = new FlvLoader();
		loader.setConfigFile(config(path("empty")));
		assertFalse(loader.execute());
		assertEquals(FlvLoader.MAPPING_FILE_NOT_FOUND, loader.getErrorMessage());
		assertEquals("IMPORT FAILED", loader.getResultStatus());
	}

	@Test
	public void unparsableDateFailsTheFile() throws Exception {
		// Month 13 is expected to be rejected, so the data file's canonical path is listed as a
		// failure and no file as a success.
		FlvLoader loader = load("true", "true", "01abcdefxx20241301");
		assertEquals("IMPORT FAILED", loader.getResultStatus());
		assertEquals(Arrays.asList(new File(path("data/in.dat")).getCanonicalPath()),
				loader.getFailureFiles());
		assertTrue(loader.getSuccessFiles().isEmpty());
	}

	@Test
	public void createReplacesAnExistingTableOnlyWithForce() throws Exception {
		try (Connection conn = connect(); Statement stat = conn.createStatement()) {
			stat.execute("CREATE TABLE T(ID INTEGER, NAME VARCHAR(10), HIRED DATE)");
			stat.execute("INSERT INTO T VALUES(9, 'old', DATE '2000-01-01')");
		}
		// With create but not force the existing table and its row 9 stay and the new row is
		// added; with force the table is replaced and only the new row remains.
		load("true", "false", "01abcdefxx20240401");
		assertEquals("1|abcdef|2024-04-01|\n9|old|2000-01-01|\n", rows());

		load("true", "true", "01abcdefxx20240401");
		assertEquals("1|abcdef|2024-04-01|\n", rows());
	}

	@Test
	public void missingTableIsNotCreatedWithoutCreate() throws Exception {
		// With create off and no table, the run still reports success but lists no successful file
		// and leaves T absent.
		FlvLoader loader = load("false", "false", "01abcdefxx20240401");
		assertEquals("IMPORT SUCCESSFUL", loader.getResultStatus());
		assertTrue(loader.getSuccessFiles().isEmpty());
		try (Connection conn = connect(); ResultSet rs = conn.getMetaData().getTables(null, null, "T", null)) {
			assertFalse(rs.next());
		}
	}
}
