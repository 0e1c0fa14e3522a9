/*
 * Wraps an Apache HttpPut, whose only extra is a string body with its own content type and
 * charset.
 */
package com.dravanix.client.android.sdk.http;

import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.service.http.IHttpMethodPUT;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class HttpMethodPUT extends HttpMethodBase<HttpPut> implements IHttpMethodPUT {

	private static final String TAG = AndroidClientContext.getTag(HttpMethodPUT.class);

	public HttpMethodPUT(String url) {
		this.method = new HttpPut(url);
	}
	
	@Override
	public void setBodyContent(String content, String contentType,
			String charset) {
		
		try {
			
			// The charset encodes the content. If it is unsupported, only a log entry is written
			// and the request keeps any entity it already had.
			StringEntity entity = new StringEntity(content, charset);
			entity.setContentType(contentType);
			
			method.setEntity(entity);
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Encoding of body content not supported: " + charset, e);
		}
	}

}
