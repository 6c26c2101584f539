/*
 * Stores a two-level list structure as plain data: ServerListsBean groups, each with region text,
 * a hint and its own list of ListsBean entries holding server, hint and groupid strings. Accessors
 * only store and return values, pass lists by reference and read null until set.
 */
package com.telralor.game.ui.bean;

import java.util.List;

public class ServerRegionData {

    /**
     * The field name is capitalised, yet its accessors are getServerLists and setServerLists, the
     * same names a lowercase field would give. Any lookup by field name must use the capitalised
     * spelling.
     */
    private List<ServerListsBean> ServerLists;

    public List<ServerListsBean> getServerLists() {
        return ServerLists;
    }

    public void setServerLists(List<ServerListsBean> ServerLists) {
        this.ServerLists = ServerLists;
    }

    public static class ServerListsBean {
        private String region;
        private String regionHints;

        private List<ListsBean> Lists;

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getRegionHints() {
            return regionHints;
        }

        public void setRegionHints(String regionHints) {
            this.regionHints = regionHints;
        }

        public List<ListsBean> getLists() {
            return Lists;
        }

        public void setLists(List<ListsBean> Lists) {
            this.Lists = Lists;
        }

        public static class ListsBean {
            private String server;
            private String hint;
            private String groupid;

            public String getServer() {
                return server;
            }

            public void setServer(String server) {
                this.server = server;
            }

            public String getHint() {
                return hint;
            }

            public void setHint(String hint) {
                this.hint = hint;
            }

            public String getGroupid() {
                return groupid;
            }

            public void setGroupid(String groupid) {
                this.groupid = groupid;
            }
        }
    }
}
