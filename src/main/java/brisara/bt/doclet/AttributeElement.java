/*
 * Holds the name, required and rtexprvalue texts read from one method's taglib-attribute tags.
 * TaglibDoclet attaches it to a TagElement and writes it out as an attribute element.
 */
package brisara.bt.doclet;

/**
 * <taglib-attribute.name />
 * <taglib-attribute.rtexprvalue />
 * <taglib-attribute.required />
 */
class AttributeElement {
	private String name;
	private String required;
	private String rtexprvalue;

	public AttributeElement() {
		;
	}

	public void setName(String text) {
		this.name = text;
	}

	public void setRequired(String text) {
		this.required = text;
	}

	public void setRtexprvalue(String text) {
		this.rtexprvalue = text;
	}

	public String getName() {
		return this.name;
	}

	public String getRequired() {
		return this.required;
	}

	public String getRtexprvalue() {
		return this.rtexprvalue;
	}
}
