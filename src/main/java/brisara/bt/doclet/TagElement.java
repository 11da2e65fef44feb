/*
 * Gathers one tag's name, tag class, body content and attributes while TaglibDoclet scans the
 * source, ready to be written as XML.
 */
package brisara.bt.doclet;

import java.util.ArrayList;
import java.util.List;

class TagElement {
	private String name;
	private String tagclass;
	private String bodycontent;
	private List<AttributeElement> attributes;

	public TagElement() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBodycontent() {
		return bodycontent;
	}

	public void setBodycontent(String bodycontent) {
		this.bodycontent = bodycontent;
	}

	public String getTagclass() {
		return tagclass;
	}

	public void setTagclass(String tagclass) {
		this.tagclass = tagclass;
	}

	public void addAttribute(AttributeElement attr) {
		// The list is created on the first add and keeps attributes in the order they were added.
		if (attributes == null) {
			attributes = new ArrayList<AttributeElement>();
		}
		attributes.add(attr);
	}

	public AttributeElement[] getAttributes() {
		// Returns an empty array when nothing was added, so callers can loop without a null check;
		// otherwise it returns a new array on each call.
		if (attributes == null) {
			return new AttributeElement[0];
		}
		return attributes.toArray(new AttributeElement[attributes.size()]);
	}
}
