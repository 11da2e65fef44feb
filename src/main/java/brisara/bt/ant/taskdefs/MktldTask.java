/*
 * Ant task that runs Javadoc with a doclet whose output goes into a work directory, then reads
 * each output file as text and merges them into a Velocity template to write one .tld file.
 * maybeConfigure validates the attributes, fills in defaults, creates the work directory and
 * registers the doclet. execute must run after it, because it relies on the workDir set there. The
 * doclet's -destdir and the directory that execute scans are both dir + "/work", so the two must
 * stay in step.
 */
package brisara.bt.ant.taskdefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Javadoc;
import org.apache.tools.ant.types.Path;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class MktldTask extends Javadoc
{
	private static final String DEFAULT_TLIB_VERSION = "1.0";
	private static final String DEFAULT_JSP_VERSION = "1.2";
	private static final String TAGLIB_DOCLET = "brisara.bt.doclet.TaglibDoclet";
	public static final String NAME_IS_REQUIRE = "name属性は省略できません。";
	public static final String DIR_IS_REQUIRED = "dir属性は省略できません。";
	public static final String WORK_DIR_CREATE_FAILURE = "ワークディレクトリの作成に失敗しました。";

	private static final String EXTENTION = ".tld";

	private static final String LINE_SEPARATOR
		= System.getProperty("line.separator");

	public static final String SHORT_NAME_IS_REQUIRED
		= "shortName属性は省略できません。";

	private String name;
	private String dir;
	private Path docletpath;
	private String jspVersion;
	private String tlibVersion;
	private String shortName;

	/**
	 * Relative directory handed to Velocity's file resource loader; it can be overridden through
	 * setTemplateDir.
	 */
	private String templateDir = "xdocs/templates";

	private File workDir;

	public MktldTask()
	{
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setDir(final String dir)
	{
		this.dir = dir;
	}

	@Override
	public void maybeConfigure()
	{
		// Ant applies the attribute setters during super.maybeConfigure(), which is why the checks
		// below come after this call.
		super.maybeConfigure();

		// name, dir and shortName are mandatory and abort the build when absent, while the two
		// version attributes fall back to 1.2 for JSP and 1.0 for the tag library.
		if(this.name == null)
		{
			throw new BuildException(NAME_IS_REQUIRE);
		}
		if(this.dir == null)
		{
			throw new BuildException(DIR_IS_REQUIRED);
		}
		if(this.jspVersion == null)
		{
			this.jspVersion = DEFAULT_JSP_VERSION;
		}
		if(this.tlibVersion == null)
		{
			this.tlibVersion = DEFAULT_TLIB_VERSION;
		}
		if(this.shortName == null)
		{
			throw new BuildException(SHORT_NAME_IS_REQUIRED);
		}

		final String sWorkDir = "/work";
		// For dir "build" the work directory is build/work; it is created when absent, and a
		// failed mkdirs aborts the build.
		workDir = new File(dir + sWorkDir);
		if(!workDir.exists() && !workDir.mkdirs())
		{
			throw new BuildException(WORK_DIR_CREATE_FAILURE);
		}


		// Registers the doclet on the inherited Javadoc, so super.execute() runs it from
		// docletpath and writes its output into the same work directory that execute later scans.
		final Javadoc.DocletInfo doclet = createDoclet();
		doclet.setName(TAGLIB_DOCLET);
		doclet.setPath(this.docletpath);
		final Javadoc.DocletParam param = doclet.createParam();
		param.setName("-destdir");
		param.setValue(dir + sWorkDir);
	}

	@Override
	public void execute()
	{
		// Javadoc runs first so that the work directory holds the doclet output before it is read.
		super.execute();

		// The descriptor goes directly under dir; for example, name "mytags" with dir "build"
		// gives build/mytags.tld.
		final File tld = new File(dir,name+EXTENTION);

		Writer out = null;
		BufferedReader in = null;
		try
		{
			final File baseDir = this.getProject().getBaseDir();

			// Velocity is configured through its static singleton, so these properties must be set
			// before init(); the log goes to velocity.log in the Ant project base directory.
			Velocity.setProperty(
				"runtime.log" , new File(baseDir,"velocity.log").getPath());
			Velocity.setProperty(
				"file.resource.loader.path", this.templateDir);

			Velocity.init();

			final VelocityContext context = new VelocityContext();
			// Every regular file in the work directory becomes one tagList entry and
			// subdirectories are skipped; the entries follow File.listFiles order, which is
			// unspecified.
			final File[] xmlList = workDir.listFiles();

			final List<String> tagList = new ArrayList<String>();
			for(int i=0;i<xmlList.length;i++)
			{
				final StringBuffer sb = new StringBuffer();
				final File file = xmlList[i];
				if(file.isDirectory())
				{
					continue;
				}
				in = new BufferedReader(new FileReader(file));
				while(in.ready())
				{
					// Each line is re-terminated with the platform line separator, so the text
					// keeps its line structure.
					sb.append(in.readLine()).append(LINE_SEPARATOR);
				}
				tagList.add(sb.toString());
				in.close();
			}

			// The template sees tlibVersion, jspVersion and shortName as strings, and tagList as a
			// list of file contents.
			context.put( "tlibVersion", this.tlibVersion );
			context.put( "jspVersion", this.jspVersion );
			context.put( "shortName", this.shortName );
			context.put( "tagList", tagList );

			final String templatePath = "web-jsptaglibrary_1_2.vm";
			final Template template = Velocity.getTemplate(templatePath);
			out = new BufferedWriter(new FileWriter(tld));
			template.merge(context , out);
			out.flush();
			this.log(tld.toString() + "を作成しています...",Project.MSG_INFO);
		}
		catch(IOException e)
		{
			// Every failure, including Velocity's template lookup and parse errors, is wrapped in
			// a BuildException so that Ant reports it and stops the build.
			throw new BuildException(e);
		} catch (ResourceNotFoundException e) {
			throw new BuildException(e);
		} catch (ParseErrorException e) {
			throw new BuildException(e);
		}
		catch(Exception e)
		{
			throw new BuildException(e);
		}
		finally
		{
			// Closes the reader left open if reading stopped with an exception, then closes the
			// writer; a failed close also becomes a BuildException.
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					throw new BuildException(e);
				}
			}
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					throw new BuildException(e);
				}
			}
		}
	}

	public void setDocletPath(final Path path)
	{
	    this.docletpath = path;
	}

	public void setJspVersion(final String jspVersion)
	{
		this.jspVersion = jspVersion;
	}

	public void setTlibVersion(final String tlibVersion)
	{
		this.tlibVersion = tlibVersion;
	}

	public void setShortName(final String shortName)
	{
		this.shortName = shortName;
	}

	public void setTemplateDir(final String templateDir)
	{
		this.templateDir = templateDir;
	}
}
