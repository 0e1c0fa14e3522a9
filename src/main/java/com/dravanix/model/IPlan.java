package com.dravanix.model;

/**
 * PLAN 을 나타내는 인터페이스.
 * PLAN 은 이름과 속성(IPropertyProvider)으로 이루어진다.
 */
public interface IPlan extends IPropertyProvider, IEntity, IFilteredResellerEntity {

	/* bean getter / setter */

	public String getName();

	public void setName(String name);

	public boolean isTermsOfServiceAcceptanceRequired();

	/**
	 * Separate from IReseller.getDefaultPlan, which returns a plan object rather than a flag.
	 */
	public boolean isDefaultPlan();

}
