/*
 * Named tenant entity, itself filtered by reseller UUID.
 */
package com.dravanix.model;

public interface ITenant extends IFilteredResellerEntity {

	/* bean getter / setter */

	public String getName();

	public void setName(String name);

}
