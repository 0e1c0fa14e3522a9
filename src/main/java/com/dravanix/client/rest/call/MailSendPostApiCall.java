/*
 * Asks the server by POST to send a mail already stored there, addressed by its UUID in the path,
 * and returns the mail parsed from the reply. processRequest is not overridden, so the request
 * carries only what the base class sets and no body of its own.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.MailREST;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;
import com.dravanix.service.http.IHttpMethodPOST;

public class MailSendPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXMail, MailREST> {

    private final String mailUuid;

    public MailSendPostApiCall(String mailUuid) {
        super(IHttpMethodPOST.class);
        this.mailUuid = mailUuid;
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        // The version is substituted first and the UUID afterwards, unescaped; a null UUID throws
        // NullPointerException.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/mail/{UUID}/send", RestApiVersion.V2)
                .replace("{UUID}", mailUuid);
    }

    @Override
    protected DRAVANIXMail response(IHttpMethodPOST method) throws Exception {
        String responseBodyAsString = method.getResponseBodyAsString();
        DRAVANIXMailWrapper wrapper = this.getJsonParser().readValue(responseBodyAsString, MailRESTWrapper.class);
        return wrapper.getMail();
    }

}
