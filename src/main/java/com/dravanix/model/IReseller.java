/*
 * Named reseller entity carrying properties, a default plan, its default tenant's UUID and a
 * default-reseller flag.
 */
package com.dravanix.model;

public interface IReseller extends IEntity, IPropertyProvider {

	/* bean getter / setter */

	public String getName();

	public void setName(String name);

	public IPlan getDefaultPlan();

	public void setDefaultPlan(IPlan defaultPlan);

	public String getDefaultTenantUUID();

	public void setDefaultTenantUUID(String defaultTenantUUID);

	public boolean isDefaultReseller();
}
