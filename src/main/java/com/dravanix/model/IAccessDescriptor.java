package com.dravanix.model;

import com.dravanix.dto.AccessDescriptorDTO;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * IUUIDAware 인 모든(DTO, Entity 등) 개체와 사용자 간의 N:N 관계같은 객체.
 */
@JsonDeserialize(as = AccessDescriptorDTO.class)
public interface IAccessDescriptor extends IEntity {

	/* bean getter / setter */

	public String getUserUuid();

	/**
	 * UUID of the accessed object. Together with getUserUuid it forms one side of the
	 * user-to-object pairing.
	 */
	public String getAccessibleUuid();

	public String getAccessKey();

	public String getPublicKeyHash();

}
