/*
 * Serializable REST view of configuration limits, links, theme colors and naming, deserialized as
 * ConfigProfileREST.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.ConfigProfileREST;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = ConfigProfileREST.class)
public interface DRAVANIXConfigProfile extends Serializable {
    long getMaxFileSizeInBytes();

    long getMaxMailAttachmentsSizeInBytes();

    String getFAQLink();

    String getPasswordPolicy();

    String getServiceDescriptionLink();

    String getCSSColorTheme();

    String getCSSColorThemeHover();

    String getProductName();

    String getCompanyAGBLink();

    String getPlanName();

    String getPrivacyPolicyLink();

    /**
     * Boxed Boolean return types allow a null third state besides true and false, so callers must
     * check for null before unboxing.
     */
    Boolean isTermsOfServiceAcceptanceRequired();

    Boolean isPhoneVerifyRequired();
}
