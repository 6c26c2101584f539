/*
 * Base for response models; it holds the numeric code shared by subclasses.
 */
package com.telralor.game.master.api.model;

public class BaseModel {
	public int code;
}
