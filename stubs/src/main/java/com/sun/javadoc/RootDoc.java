/* Stand-in for the javadoc tool's com.sun.javadoc API: only the members TaglibDoclet calls. */
package com.sun.javadoc;

public interface RootDoc
{
	String[][] options();
	ClassDoc[] classes();
}
