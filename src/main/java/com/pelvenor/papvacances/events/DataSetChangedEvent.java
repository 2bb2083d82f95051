/*
 * Plain value holder pairing a list position with a favorites flag, both set by the constructor
 * and left public and mutable.
 */
package com.pelvenor.papvacances.events;

public class DataSetChangedEvent
{
	public boolean	addToFavorites;
	public int		position;

	public DataSetChangedEvent(int position, boolean addToFavorites)
	{
		this.position = position;
		this.addToFavorites = addToFavorites;
	}
}
