/*
 * Exposes a response's list of users together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXUser;

import java.util.List;

public interface DRAVANIXUserListWrapper extends DRAVANIXErrorWrapper{
	List<DRAVANIXUser> getUsers();
}
