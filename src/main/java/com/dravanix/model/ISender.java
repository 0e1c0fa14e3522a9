package com.dravanix.model;

/* ###
 * 발송자와 수신자를 통칭하는 트랜스퍼 엔드포인트의 역할을 할 수 있다.
 * @see com.dravanix.dto.UserInfoDTO
 * @see com.dravanix.dto.RecipientDTO
 */
public interface ISender extends ITransferEndpoint {

}
