/*
 * Holds one app-wide static text value, null until some code assigns it.
 */
package zenvonex.armisix.m_cat;

public class Properties {
	public static String data_top_txt = null;
}
