package com.dravanix.model;

/**
 * resellerUUID 필드로 필터링되는 entity.
 *
 * 즉 query 인 경우,
 * 현재의 User 가 속한 IReseller 와 관련된 데이터만이 액세스되는데,
 * 이때 resellerUUID 파라미터가 검색 조건이 되는 것이다.
 */
public interface IFilteredResellerEntity extends IEntity {

	/**
	 * Filter name and its parameter name. The parameter takes the reseller UUID that query results
	 * are limited to.
	 */
	public static final String RESELLER_FILTER_NAME = "resellerFilter";

	public static final String RESELLER_UUID_PARAM_NAME = "resellerUUID";

	public void setResellerUUID(String uuid);

	public void setResellerUUIDOverwrite(String uuid);

	public String getResellerUUID();

}
