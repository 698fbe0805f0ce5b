/*
 * Stand-in for the Pixtel in-app product record (fr.pixtel.pxinapp.PXInappProduct), which no registry serves.
 */
package fr.pixtel.pxinapp;

public final class PXInappProduct {
	public String priceString = null;
	public String descriptionString = null;
}
