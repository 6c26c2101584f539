/*
 * Response model for an item: name, start/end times, description, game and detail.
 */
package com.telralor.game.master.api.model;

public class ItemInfo extends BaseModel {
	public String name;
	public String startTime;
	public String endTime;
	public String description;
	public ItemDetail detail;
	public String gameName;
}
