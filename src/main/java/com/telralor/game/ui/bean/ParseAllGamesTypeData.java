/*
 * Describes one form field: display texts, a type and mode, column and unit lists, two int bounds,
 * and a two-level tree of values whose leaves are ItemsBean strings. Only hint has a setter, so it
 * is the one field callers can rewrite after parsing.
 */
package com.telralor.game.ui.bean;

import java.util.List;

/**
 * 发单表单里的一项 (游戏表单文件 list 中的一个元素, Gson 解析)
 */
public class ParseAllGamesTypeData {

    private String title;
    private String key;
    private String hint;
    private String type;
    private String mode;
    private List<Integer> columns;
    private List<String> range_unit;
    /**
     * Primitive ints read 0 when the key is absent, so 0 and a missing value cannot be told apart.
     */
    private int less_next;
    private int greater_last;
    private List<ValuesBean> values;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public List<Integer> getColumns() {
        return columns;
    }

    public List<String> getRange_unit() {
        return range_unit;
    }

    public int getLess_next() {
        return less_next;
    }

    public int getGreater_last() {
        return greater_last;
    }

    public List<ValuesBean> getValues() {
        return values;
    }

    /**
     * One choice with its own nested list of sub-choices; items is null when that key is absent.
     */
    public static class ValuesBean {
        private String value;
        private List<ItemsBean> items;

        public String getValue() {
            return value;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}
