/*
 * Price table for the glory game that always looks prices up in the plain items rules and never in
 * the bf_items rules.
 */
package com.telralor.game.ui.main.PaoJieDan;

public class GloryPriceTable extends PriceTable {
	@Override
	public PriceRange findPriceRange(int webId, String startDuanwei, String targetDuanwei) {
        return super.findPriceRange(0, startDuanwei, targetDuanwei);
	}

    @Override
    protected String getGameKey() {
        return "glory";
    }

}
