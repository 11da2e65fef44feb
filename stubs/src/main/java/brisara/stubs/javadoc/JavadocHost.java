/*
 * Stand-in for the JDK javadoc tool: the javadoc of JDK 13 and later no longer loads
 * com.sun.javadoc doclets. It takes -classpath, -sourcepath, -doclet, -docletpath, the
 * doclet's own options and package names or .java files, parses the sources with QDox
 * and calls the doclet's static start(RootDoc). It writes no documentation of its own.
 */
package brisara.stubs.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.thoughtworks.qdox.JavaProjectBuilder;
import com.thoughtworks.qdox.model.JavaAnnotatedElement;
import com.thoughtworks.qdox.model.JavaClass;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JavadocHost
{
	private static final List<String> HOST_OPTIONS =
		Arrays.asList("-classpath", "-sourcepath", "-doclet", "-docletpath");

	private record RootRecord(String[][] options, ClassDoc[] classes) implements RootDoc {}

	private record ClassRecord(Tag[] tags, String qualifiedTypeName, MethodDoc[] methods) implements ClassDoc {}

	private record MethodRecord(Tag[] tags) implements MethodDoc {}

	private record TagRecord(String name, String text) implements Tag {}

	private JavadocHost()
	{
	}

	public static void main(final String[] args) throws Exception
	{
		String docletName = null;
		String docletPath = "";
		for (int i = 0; i < args.length - 1; i++)
		{
			if ("-doclet".equals(args[i]))
			{
				docletName = args[i + 1];
			}
			else if ("-docletpath".equals(args[i]))
			{
				docletPath = args[i + 1];
			}
		}
		final List<URL> urls = new ArrayList<URL>();
		for (String path : docletPath.split(File.pathSeparator))
		{
			if (!path.isEmpty())
			{
				urls.add(new File(path).toURI().toURL());
			}
		}
		final ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), JavadocHost.class.getClassLoader());
		final Class<?> doclet = Class.forName(docletName, true, loader);
		final Method optionLength = doclet.getMethod("optionLength", String.class);

		final List<String[]> options = new ArrayList<String[]>();
		final List<String> names = new ArrayList<String>();
		// The source path falls back to the working directory here, while javadoc without
		// -sourcepath searches the class path for sources.
		String sourcePath = ".";
		for (int i = 0; i < args.length; i++)
		{
			if (!args[i].startsWith("-"))
			{
				names.add(args[i]);
				continue;
			}
			// Every option other than these four goes to the doclet's optionLength, so javadoc's
			// own flags such as -encoding or -private are rejected unless the doclet claims them.
			final int length = HOST_OPTIONS.contains(args[i]) ? 2 : (Integer) optionLength.invoke(null, args[i]);
			if (length < 1 || i + length > args.length)
			{
				System.err.println("javadoc: error - invalid flag: " + args[i]);
				System.exit(1);
			}
			options.add(Arrays.copyOfRange(args, i, i + length));
			if ("-sourcepath".equals(args[i]))
			{
				sourcePath = args[i + 1];
			}
			i += length - 1;
		}

		final JavaProjectBuilder builder = new JavaProjectBuilder();
		for (String name : names)
		{
			if (name.endsWith(".java"))
			{
				builder.addSource(new File(name));
				continue;
			}
			for (String dir : sourcePath.split(File.pathSeparator))
			{
				final File[] files = new File(dir, name.replace('.', File.separatorChar))
					.listFiles((d, n) -> n.endsWith(".java"));
				for (File file : files == null ? new File[0] : files)
				{
					builder.addSource(file);
				}
			}
		}

		final List<ClassDoc> classes = new ArrayList<ClassDoc>();
		for (JavaClass c : builder.getClasses())
		{
			classes.add(new ClassRecord(tags(c), c.getFullyQualifiedName(), c.getMethods().stream()
				.map(m -> new MethodRecord(tags(m))).toArray(MethodDoc[]::new)));
		}
		final RootDoc root = new RootRecord(options.toArray(new String[0][]), classes.toArray(new ClassDoc[0]));
		// Unlike javadoc, no validOptions call precedes start.
		final Object started = doclet.getMethod("start", RootDoc.class).invoke(null, root);
		System.exit(Boolean.TRUE.equals(started) ? 0 : 1);
	}

	private static Tag[] tags(final JavaAnnotatedElement element)
	{
		return element.getTags().stream()
			.map(t -> new TagRecord("@" + t.getName(), t.getValue())).toArray(Tag[]::new);
	}
}
