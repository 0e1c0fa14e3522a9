package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.MailREST;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;
import com.dravanix.service.http.IHttpMethodPOST;

/**
 * Creates a mail on the server from the given DRAVANIXMail and returns the mail parsed from the
 * reply.
 */
public class MailPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXMail, MailREST> {

    private final DRAVANIXMail mail;

    public MailPostApiCall(DRAVANIXMail mail) {
        super(IHttpMethodPOST.class);
        this.mail = mail;
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/mail", RestApiVersion.V2);
    }

    @Override
    public void processRequest(IHttpMethodPOST method) throws Exception {
        super.processRequest(method);
        MailRESTWrapper mailRESTWrapper = new MailRESTWrapper();
        // The mail must be a MailREST instance. Any other DRAVANIXMail implementation fails with
        // ClassCastException while the request is built.
        mailRESTWrapper.setMail((MailREST) mail);
        method.setBodyContent(this.getJsonParser().writeValueAsString(mailRESTWrapper),
                RestApiConstants.JSON_CONTENT_TYPE, RestApiConstants.JSON_ENCODING);
    }

    @Override
    protected DRAVANIXMail response(IHttpMethodPOST method) throws Exception {
        String responseBodyAsString = method.getResponseBodyAsString();
        DRAVANIXMailWrapper wrapper = this.getJsonParser().readValue(responseBodyAsString, MailRESTWrapper.class);
        return wrapper.getMail();
    }

}
