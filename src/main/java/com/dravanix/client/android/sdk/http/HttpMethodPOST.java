/*
 * Builds a POST body in one of three ways: form parameters, string content, or a multipart file
 * upload that reports through the publisher. Form parameters collect in a list that becomes a
 * UTF-8 url-encoded entity only when the raw request is fetched and no other entity is set. The
 * event scope must be set before setBodyMultiPartContent, because the scope is captured when the
 * multipart entity is created.
 */
package com.dravanix.client.android.sdk.http;

import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.http.multipart.PublishingMultipartEntity;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.service.http.IHttpMethodPOST;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpMethodPOST extends HttpMethodBase<HttpPost> implements IHttpMethodPOST {

    private static final String TAG = AndroidClientContext.getTag(HttpMethodPOST.class);

    private ClientEventScope eventScope;

    private final ArrayList<NameValuePair> bodyContentList;

    private final IClientEventPublisher publisher;

    public HttpMethodPOST(final String url, final IClientEventPublisher publisher) {
        this.method = new HttpPost(url);
        bodyContentList = new ArrayList<NameValuePair>();
        this.publisher = publisher;
    }

    @Override
    public HttpPost getRawHttpMethod() {
        HttpPost method = super.getRawHttpMethod();
        // An empty parameter list gives an empty form body. Once this entity exists, a later
        // addBodyParameter call throws, because the entity is no longer null.
        if (method.getEntity() == null) {
            try {
                UrlEncodedFormEntity bodyContent = new UrlEncodedFormEntity(bodyContentList, HTTP.UTF_8);
                method.setEntity(bodyContent);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "HttpMethod POST could not encode body content", e);
            }
        }
        return method;
    }

    @Override
    public void addBodyParameter(String key, String value) {
        // Parameters cannot be mixed with an entity that is already set, whether string or
        // multipart.
        if (method.getEntity() != null) {
            throw new RuntimeException("It is not possible to set body parameter and body content at the same method");
        }
        BasicNameValuePair pair = new BasicNameValuePair(key, value);
        bodyContentList.add(pair);
    }

    @Override
    public void setBodyMultiPartContent(String name, File file) throws FileNotFoundException {

        ContentBody body = new FileBody(file);

        // The current eventScope is captured here, and it is null if setEventScope was never
        // called.
        MultipartEntity mpre = new PublishingMultipartEntity(publisher, eventScope);
        mpre.addPart(name, body);

        // This replaces any entity set earlier.
        method.setEntity(mpre);
    }

    @Override
    public void setBodyContent(String content, String contentType, String charset) {
        // Calling setBodyContent twice simply replaces the first string entity.
        if (!bodyContentList.isEmpty()) {
            throw new RuntimeException("It is not possible to set body parameter and body content at the same method");
        }
        try {

            StringEntity entity = new StringEntity(content, charset);
            entity.setContentType(contentType);

            method.setEntity(entity);

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Encoding of body content not supported: " + charset, e);
            // The error is logged and rethrown, so the caller sees the unsupported charset.
            throw new RuntimeException("Encoding of body content not supported: " + charset, e);
        }
    }

    @Override
    public void setEventScope(final ClientEventScope eventScope) {
        this.eventScope = eventScope;
    }

}
