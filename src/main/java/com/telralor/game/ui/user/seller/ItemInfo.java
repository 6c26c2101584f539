/*
 * Plain holder for one row's title, subtitle and value strings.
 */
package com.telralor.game.ui.user.seller;

public class ItemInfo {
	public String title;
	public String subtitle;
	public String value;
}
