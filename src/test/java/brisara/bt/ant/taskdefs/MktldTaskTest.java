/*
 * Runs MktldTask through Ant in two ways: one test loads example/build.xml into a fresh Project,
 * runs its "tld" target and checks the written example.tld, the other calls maybeConfigure on a
 * bare task to check that name, dir and shortName are each required.
 */
package brisara.bt.ant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MktldTaskTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTldFromTaggedClasses() throws Exception
	{
		final Project project = new Project();
		// User properties are set before init and configureProject so the build file reads basedir
		// as the example project and writes into the temporary folder.
		project.setUserProperty("basedir", new File("example").getAbsolutePath());
		project.setUserProperty("tld.dir", tmp.getRoot().getPath());
		project.init();
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		project.executeTarget("tld");

		// All whitespace is removed so the checks ignore indentation and line breaks in the
		// written XML.
		final String tld = new String(Files.readAllBytes(
			new File(tmp.getRoot(), "example.tld").toPath())).replaceAll("\\s+", "");
		assertTrue(tld, tld.contains("<short-name>ex</short-name>"));
		// Each expected entry mirrors the @taglib-tag and @taglib-attribute javadoc tags on
		// HelloTag and UpperTag.
		assertTrue(tld, tld.contains("<tag><name>hello</name><tag-class>example.tags.HelloTag</tag-class>"
			+ "<body-content>empty</body-content><attribute><name>name</name><required>true</required>"
			+ "<rtexprvalue>true</rtexprvalue></attribute></tag>"));
		assertTrue(tld, tld.contains("<tag><name>upper</name><tag-class>example.tags.UpperTag</tag-class>"
			+ "<body-content>JSP</body-content><attribute><name>locale</name><required>false</required>"
			+ "<rtexprvalue>false</rtexprvalue></attribute></tag>"));
	}

	@Test
	public void nameDirAndShortNameAreRequired()
	{
		assertMissing(MktldTask.NAME_IS_REQUIRE, null, "dir", "ex");
		assertMissing(MktldTask.DIR_IS_REQUIRED, "example", null, "ex");
		// Only one value is null per call, so each message is tied to its own missing setting.
		assertMissing(MktldTask.SHORT_NAME_IS_REQUIRED, "example", "dir", null);
	}

	private void assertMissing(final String message, final String name, final String dir, final String shortName)
	{
		final MktldTask task = new MktldTask();
		task.setProject(new Project());
		task.setName(name);
		task.setDir(dir);
		task.setShortName(shortName);
		assertEquals(message, assertThrows(BuildException.class, task::maybeConfigure).getMessage());
	}
}
