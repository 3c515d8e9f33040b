/*
 * One environment entry from the config reply: the env it serves, the domain to load, the version
 * to compare, and the texts for update and notice dialogs.
 */
package com.ixravex.myfish;

public class Result {


    public int update_mode; //  1 强制更新；2 推荐更新；3 展示公告（follow 公告 gg）不关闭应用 ；
                            // 4 展示公告（follow 公告 gg）后关闭应用;

    public int env;

    public String env_info;
    public String display_version;
    public int version;
    public String gg_title;
    public String gg_text;
    public String gg_button;
    public String title;
    public String text;
    public String ok_button;
    public String no_button;
    public String update_url;
    public String domain;

}
