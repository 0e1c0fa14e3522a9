/*
 * Carries a user list with the inherited error.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.model.rest.wrapper.DRAVANIXUserListWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserListRESTWrapper extends ErrorRESTWrapper implements DRAVANIXUserListWrapper {

    private List<DRAVANIXUser> users;

    @Override
    public List<DRAVANIXUser> getUsers() {
        return users;
    }

    /**
     * Copies into a new ArrayList so UserREST items can be held as DRAVANIXUser and later edits to
     * the caller's list don't show; a null list throws NullPointerException.
     */
    public void setUsers(List<UserREST> list) {
        this.users = new ArrayList<>(list);
    }

}
