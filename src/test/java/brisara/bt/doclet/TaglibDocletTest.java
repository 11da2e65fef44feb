/*
 * Feeds TaglibDoclet.start a root holding one class whose only tag is @author and which has no
 * methods, and checks that start returns false and leaves the -destdir folder empty.
 */
package brisara.bt.doclet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaglibDocletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesNothingWithoutTaggedClass() throws Exception {
		final File out = tmp.newFolder("out");
		final Tag author = new Tag() {
			public String name() { return "@author"; }
			public String text() { return "brisara"; }
		};
		final ClassDoc plain = new ClassDoc() {
			public Tag[] tags() { return new Tag[] { author }; }
			public String qualifiedTypeName() { return "example.Plain"; }
			public MethodDoc[] methods() { return new MethodDoc[0]; }
		};
		assertFalse(TaglibDoclet.start(new RootDoc() {
			// Each option row holds the option name followed by its value, here -destdir and the
			// output folder.
			public String[][] options() { return new String[][] { { "-destdir", out.getPath() } }; }
			public ClassDoc[] classes() { return new ClassDoc[] { plain }; }
		}));
		assertEquals(0, out.list().length);
	}
}
