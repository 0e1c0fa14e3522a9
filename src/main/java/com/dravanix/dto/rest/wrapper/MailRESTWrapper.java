package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.MailREST;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;

public class MailRESTWrapper extends ErrorRESTWrapper implements DRAVANIXMailWrapper {
    private DRAVANIXMail mail;

    @Override
    public DRAVANIXMail getMail() {
        return mail;
    }

    /**
     * Takes the concrete MailREST; getMail returns it as DRAVANIXMail, null until set.
     */
    public void setMail(MailREST mail) {
        this.mail = mail;
    }

}
