package com.dravanix.model;

import com.dravanix.dto.RecipientDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserInfoDTO;

import org.codehaus.jackson.annotate.JsonSubTypes;

/* ###
 * 발송자와 수신자를 통칭하는 트랜스퍼 엔드포인트의 역할을 할 수 있다.
 * @see com.dravanix.dto.UserInfoDTO
 * @see RecipientDTO
 */
@JsonSubTypes(value = { @JsonSubTypes.Type(RecipientDTO.class), @JsonSubTypes.Type(UserInfoDTO.class), @JsonSubTypes.Type(UserDTO.class) })
public interface IRecipient extends ITransferEndpoint {

	// Jackson deserializes IRecipient through the RecipientDTO, UserInfoDTO and UserDTO subtypes
	// listed above. A new implementation must be added there.
	public void generatePublicKeyHash();

	public String getPublicKeyLock();

	public String getPublicKeyHash();

}
