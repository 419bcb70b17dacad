/*
 * Holds a verCode as a string; only a getter reads it.
 */
package norvilia.android.tsou.bean;

public class Ver_AndroidBean {
	private String verCode;

	public Ver_AndroidBean() {
	}

	public String getVerCode() {
		return verCode;
	}
}
