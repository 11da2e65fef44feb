/*
 * Javadoc doclet that turns custom javadoc tags into JSP tag descriptor fragments. start reads the
 * -destdir option, then parseClass fills tagMap with one TagElement per class that carries taglib
 * tags, collecting method-level attribute tags as it goes. createXml then writes one
 * pretty-printed XML file named after each tag into destdir. The singleton instance and the static
 * destdir are shared by start and createXml, so destdir has to be read before the XML is written.
 */
package brisara.bt.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TaglibDoclet {
	/**
	 * Keyed by the class's qualified name; each class with any taglib tag has exactly one entry.
	 */
	private Map<String,TagElement> tagMap = new HashMap<String,TagElement>();
	/**
	 * Created lazily and reused afterwards, so tagMap keeps entries across repeated start calls in
	 * the same JVM.
	 */
	private static TaglibDoclet instance;
	private static String destdir;
	/**
	 * Javadoc calls this entry point. If -destdir appears more than once, the last value wins.
	 * Returns false when no class had taglib tags or when writing fails, in which case the stack
	 * trace is printed.
	 */
	public static boolean start(RootDoc root){
		String[][] options = root.options();
		for(int i=0;i<options.length;i++){
			if(options[i][0].equals("-destdir")){
				destdir = options[i][1];
			}
		}
		getInstance().parseClass(root);
		// A class with only attribute tags still makes the map non-empty, even though createXml
		// writes no file for it.
		if(instance.tagMap.isEmpty()){
			return false;
		}
		try {
			instance.createXml();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (TransformerException e) {
			e.printStackTrace();
			return false;
		}
		return true;
    }

    /**
     * Returning 2 tells javadoc that -destdir takes one value; 0 marks every other option as one
     * this doclet does not recognise.
     */
    public static int optionLength(String option){
        if(option.equals("-destdir")){
            return 2;
        }else{
            return 0;
        }
    }

    protected void createXml() throws IOException, ParserConfigurationException, TransformerException{
    	XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
    	Iterator<TagElement> tagIter = this.tagMap.values().iterator();
    	while(tagIter.hasNext()){
    		Element rootElem = new Element("tag");
    		TagElement te = tagIter.next();
    		// Entries without a taglib-tag.name tag, for example classes with only attribute tags,
    		// produce no output.
    		if(te.getName()==null){
    			continue;
    		}

    		Element nameElem = new Element("name");
    		rootElem.addContent(nameElem);
    		String tagName = te.getName();
    		nameElem.addContent(new Text(tagName));

    		Element tagClassElem = new Element("tag-class");
    		rootElem.addContent(tagClassElem);
    		// The tag class is the qualified class name that getTag stored when the entry was
    		// created.
    		tagClassElem.addContent(new Text(te.getTagclass()));

    		Element bodyConentElem = new Element("body-content");
    		rootElem.addContent(bodyConentElem);
    		bodyConentElem.addContent(new Text(te.getBodycontent()));

    		AttributeElement attributes[] = te.getAttributes();
    		for(int i=0;i<attributes.length;i++){
    			Element attributeElem = new Element("attribute");
    			rootElem.addContent(attributeElem);

    			Element attributeNameElem = new Element("name");
    			attributeElem.addContent(attributeNameElem);
    			attributeNameElem.addContent(new Text(attributes[i].getName()));

    			Element requiredElem = new Element("required");
    			attributeElem.addContent(requiredElem);
    			requiredElem.addContent(new Text(attributes[i].getRequired()));

    			Element rtexprvalueElem = new Element("rtexprvalue");
    			attributeElem.addContent(rtexprvalueElem);
    			rtexprvalueElem.addContent(new Text(attributes[i].getRtexprvalue()));

    		}
    		// The file is named "<tag name>.xml". With no -destdir given, the parent is null and
    		// the file lands in the working directory; an existing file is overwritten.
    		File outputFile = new File(destdir, tagName+".xml");
    		System.out.println(outputFile+" を出力しています...");
    		FileOutputStream os = new FileOutputStream(outputFile);
    		try {
    			out.output(rootElem, os);
    		} finally {
    			// The stream is closed even when output throws, and the exception then leaves
    			// createXml, so later tags are not written.
    			os.close();
    		}
    	}
    }

    public static TaglibDoclet getInstance(){
    	if(instance==null){
    		instance = new TaglibDoclet();
    	}
    	return instance;
    }

	/**
	 * Class-level name and bodycontent tags fill the class's entry, and a repeated tag overwrites
	 * the earlier text. Methods are scanned for every class, tagged or not.
	 */
	protected void parseClass(RootDoc root) {
		ClassDoc[] classes = root.classes();
		for(int i=0;i<classes.length;i++){
			Tag[] tags = classes[i].tags();
			String className = classes[i].qualifiedTypeName();
			for(int j=0;j<tags.length;j++){
				String docTagName = tags[j].name();
				String text = tags[j].text();
				if(docTagName.equals("@taglib-tag.name")){
					TagElement te = getTag(className);
					te.setName(text);
				}else if(docTagName.equals("@taglib-tag.bodycontent")){
					TagElement te = getTag(className);
					te.setBodycontent(text);
				}
			}
			parseMethod(className, classes[i].methods());
		}
	}

	/**
	 * Each method gives at most one attribute, created at its first taglib-attribute tag. Repeated
	 * tags in the same method overwrite earlier values, and methods without such tags add nothing.
	 */
	private void parseMethod(String className, MethodDoc[] methods) {
		for(int i=0;i<methods.length;i++){
			Tag[] tags = methods[i].tags();
			AttributeElement attr = null;
			for(int j=0;j<tags.length;j++){
				String name = tags[j].name();
				String text = tags[j].text();
				if(name.equals("@taglib-attribute.name")){
					if(attr == null){
						attr = new AttributeElement();
					}
					attr.setName(text);
				}else if(name.equals("@taglib-attribute.required")){
					if(attr == null){
						attr = new AttributeElement();
					}
					attr.setRequired(text);
				}else if(name.equals("@taglib-attribute.rtexprvalue")){
					if(attr == null){
						attr = new AttributeElement();
					}
					attr.setRtexprvalue(text);
				}
			}
			if(attr != null){
				TagElement te = getTag(className);
				te.addAttribute(attr);
			}
		}
	}

	/**
	 * Get-or-create: a new entry has its tag class set to the key and is stored before it is
	 * returned.
	 */
	private TagElement getTag(String name) {
		TagElement result = tagMap.get(name);
		if(result==null){
			result = new TagElement();
			result.setTagclass(name);
			tagMap.put(name,result);
		}
		return(result);
	}

	protected static String getDestdir() {
		return(destdir);
	}
}
