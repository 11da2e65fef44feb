package example.tags;

/**
 * 挨拶を出力するタグ
 *
 * @taglib-tag.name hello
 * @taglib-tag.bodycontent empty
 */
public class HelloTag
{
	private String name;

	/**
	 * @param name 挨拶する相手
	 * @taglib-attribute.name name
	 * @taglib-attribute.required true
	 * @taglib-attribute.rtexprvalue true
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
