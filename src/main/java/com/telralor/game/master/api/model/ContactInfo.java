/*
 * Plain holder for a contact entry's label, text, extra and hint strings.
 */
package com.telralor.game.master.api.model;

public class ContactInfo {
	public String label;
	public String text;
	public String extra;
	public String hint;
}
