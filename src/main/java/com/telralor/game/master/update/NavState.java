/*
 * Holds the version that last showed the welcome navigation pages and whether they should show
 * now; UpdateChecker stores it under the two key constants.
 */
package com.telralor.game.master.update;

/*
 * 描述一个导航页的状态
 */
public class NavState {

    public static String VERSION_KEY = "version";
    public static String SHOW_NAV_KEY = "show_nav";

    private int version = -1;
    private boolean showNav = false;


    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isShowNav() {
        return showNav;
    }

    public void setShowNav(boolean showNav) {
        this.showNav = showNav;
    }


}
