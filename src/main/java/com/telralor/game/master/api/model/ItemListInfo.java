/*
 * Response model that wraps one ItemDetail in info, alongside the inherited code.
 */
package com.telralor.game.master.api.model;

public class ItemListInfo extends BaseModel {
	public ItemDetail info;
}
