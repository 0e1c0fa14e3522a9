/*
 * Carries a user plus optional string metadata, with the inherited error. The user comes from the
 * constructor or setUser; metadata is built up one pair at a time through addMeta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.model.rest.wrapper.DRAVANIXUserWrapper;

import java.util.HashMap;
import java.util.Map;

public class UserRESTWrapper extends ErrorRESTWrapper implements DRAVANIXUserWrapper {
    /**
     * Created by the first addMeta call, so getMeta returns null if addMeta was never called.
     */
    private Map<String,String> meta; 
    private DRAVANIXUser user;

    public UserRESTWrapper() {
    }

    public UserRESTWrapper(UserREST user) {
        this.user = user;
    }

    @Override
    public DRAVANIXUser getUser() {
        return user;
    }

    public void setUser(DRAVANIXUser user) {
        this.user = user;
    }
    
    public void addMeta(String key,String  value) {
        if (meta == null) {
            meta = new HashMap<>();
        }
        // A repeated key replaces its earlier value: addMeta("a","1") then addMeta("a","2") leaves
        // a=2.
        meta.put(key, value);
    }
    
    @Override
    public Map<String, String> getMeta() {
        // Returns the map itself, so changes a caller makes to it reach this wrapper.
        return meta;
    }

}
