/*
 * Holds one pager page's title, fragment class and icon resource for MainPagerAdapter.
 */
package prirelor.gmmp.adapters;

class PageInfo {
    public String title;
    public Class pageClass;
    public int iconRes;

    public PageInfo(String title, Class pageClass, int iconRes) {
        this.title = title;
        this.pageClass = pageClass;
        this.iconRes = iconRes;
    }
}
