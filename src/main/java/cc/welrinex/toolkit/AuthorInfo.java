/*
 * Plain data holder for an author's counts and contact and profile strings, each defaulting to
 * zero or empty.
 */
package cc.welrinex.toolkit;

public class AuthorInfo {

    public int product_cnt = 0;
    public int download_cnt = 0;
    public int praise_cnt = 0;
    public String weixin = "";
    public String qq = "";
    public String sinaweibo   = "";
    public String zhanku      = "";
    public String taobao      = "";
    public String introduce   = "";
}
