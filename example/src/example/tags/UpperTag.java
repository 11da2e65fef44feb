package example.tags;

/**
 * 本文を大文字にして出力するタグ
 *
 * @taglib-tag.name upper
 * @taglib-tag.bodycontent JSP
 */
public class UpperTag
{
	private String locale;

	/**
	 * @param locale 大文字にする際のロケール
	 * @taglib-attribute.name locale
	 * @taglib-attribute.required false
	 * @taglib-attribute.rtexprvalue false
	 */
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
}
