/*
 * Empty model class with no fields or methods.
 */
package com.telralor.game.master.api.model;

public class ItemDetail {
}
