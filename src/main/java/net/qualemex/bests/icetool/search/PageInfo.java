/*
 * Pager links of one search result page; either field stays null when that link is missing.
 */
package net.qualemex.bests.icetool.search;

public class PageInfo
{

    public String previousPageUrl = null;
    public String nextPageUrl = null;

}
