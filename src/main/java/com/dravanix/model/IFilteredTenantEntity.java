package com.dravanix.model;

/**
 * tenantUUID 필드로 필터링되는 entity.
 *
 * 즉 query 인 경우,
 * 현재의 User 가 속한 ITenant 과 관련된 데이터만이 액세스되는데,
 * 이때 tenantUUID 파라미터가 검색 조건이 되는 것이다.
 */
public interface IFilteredTenantEntity extends IFilteredResellerEntity {

	/**
	 * Tenant-filtered entities also inherit the reseller filter, so they carry both UUIDs.
	 */
	public static final String TENANT_FILTER_NAME = "tenantFilter";

	public static final String TENANT_UUID_PARAM_NAME = "tenantUUID";

	public void setTenantUUID(String uuid);

	public String getTenantUUID();

}
