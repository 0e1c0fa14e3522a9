/*
 * Receives a configuration profile as JSON and exposes it through DRAVANIXConfigProfile. Jackson
 * 1.x fills each annotated field from the dotted key named in its @JsonProperty. Setters let code
 * build or adjust a profile by hand.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXConfigProfile;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * With ignoreUnknown set to true, a profile can carry keys this class has no field for, and they
 * are dropped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigProfileREST implements DRAVANIXConfigProfile {

	private static final long serialVersionUID = -8877701188722302384L;

	/**
	 * A Boolean wrapper, so a missing key leaves null rather than false, and callers of
	 * isPhoneVerifyRequired must handle null.
	 */
	@JsonProperty("dravanix.signUp.phone.required")
	private Boolean isPhoneVerifyRequired;

	/**
	 * The password rule is kept as a regular expression string; this class only stores it and
	 * never compiles or applies it.
	 */
	@JsonProperty("dravanix.password.policy.regex")
	private String passwordPolicy;

	@JsonProperty("dravanix.layout.css.color.theme")
	private String layoutCssColorTheme;

	@JsonProperty("dravanix.layout.css.color.themeHover")
	private String layoutCssColorThemeHover;

	/**
	 * A primitive long, so a missing key leaves 0 instead of null; the attachments limit below
	 * behaves the same way.
	 */
	@JsonProperty("dravanix.upload.max.size.per.file.in.bytes")
	private long maxFileSizeInBytes;

	@JsonProperty("dravanix.upload.max.mail.attachments.size.in.bytes")
	private long maxMailAttachmentsSizeInBytes;

	@JsonProperty("dravanix.layout.product.name")
	private String productName;

	private String planName;

	@JsonProperty("dravanix.layout.logos.companyLogo.link")
	private String companyLogoLink;

	@JsonProperty("dravanix.layout.agb.company.link")
	private String companyAGBLink;

	/**
	 * Also a Boolean wrapper, where null means the key was absent, as distinct from an explicit
	 * false.
	 */
	@JsonProperty("dravanix.terms.of.service.acceptance.required")
	private Boolean termsOfServiceAcceptanceRequired;

	@JsonProperty("dravanix.layout.privacy.policy.link")
	private String privacyPolicyLink;

	@JsonProperty("dravanix.layout.faq.link")
	private String faqLink;

	@JsonProperty("dravanix.layout.service.description.link")
	private String serviceDescriptionLink;

	/**
	 * The getters return the stored values unchanged, so a Boolean getter may return null and a
	 * long getter may return 0 when the profile lacked the key.
	 */
	@Override
	public Boolean isPhoneVerifyRequired() {
		return this.isPhoneVerifyRequired;
	}

	@Override
	public String getPasswordPolicy() {
		return this.passwordPolicy;
	}

	@Override
	public String getCSSColorTheme() {
		return this.layoutCssColorTheme;
	}

	@Override
	public String getCSSColorThemeHover() {
		return this.layoutCssColorThemeHover;
	}

	@Override
	public long getMaxFileSizeInBytes() {
		return this.maxFileSizeInBytes;
	}

	@Override
	public long getMaxMailAttachmentsSizeInBytes() {
		return this.maxMailAttachmentsSizeInBytes;
	}

	@Override
	public String getProductName() {
		return this.productName;
	}

	@Override
	public String getPlanName() {
		return this.planName;
	}

	@Override
	public Boolean isTermsOfServiceAcceptanceRequired() {
		return this.termsOfServiceAcceptanceRequired;
	}

	@Override
	public String getCompanyAGBLink() {
		return this.companyAGBLink;
	}

	@Override
	public String getPrivacyPolicyLink() {
		return this.privacyPolicyLink;
	}

	@Override
	public String getFAQLink() {
		return this.faqLink;
	}

	@Override
	public String getServiceDescriptionLink() {
		return this.serviceDescriptionLink;
	}

	public void setPhoneVerifyRequired(Boolean isPhoneVerifyRequired) {
		this.isPhoneVerifyRequired = isPhoneVerifyRequired;
	}

	public void setPasswordPolicy(String passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public void setLayoutCssColorTheme(String layoutCssColorTheme) {
		this.layoutCssColorTheme = layoutCssColorTheme;
	}

	public void setLayoutCssColorThemeHover(String layoutCssColorThemeHover) {
		this.layoutCssColorThemeHover = layoutCssColorThemeHover;
	}

	public void setMaxFileSizeInBytes(long maxFileSizeInBytes) {
		this.maxFileSizeInBytes = maxFileSizeInBytes;
	}

	public void setMaxMailAttachmentsSizeInBytes(long maxMailAttachmentsSizeInBytes) {
		this.maxMailAttachmentsSizeInBytes = maxMailAttachmentsSizeInBytes;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setCompanyLogoLink(String companyLogoLink) {
		this.companyLogoLink = companyLogoLink;
	}

	public void setCompanyAGBLink(String companyAGBLink) {
		this.companyAGBLink = companyAGBLink;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public void setTermsOfServiceAcceptanceRequired(Boolean termsOfServiceAcceptanceRequired) {
		this.termsOfServiceAcceptanceRequired = termsOfServiceAcceptanceRequired;
	}

	public void setPrivacyPolicyLink(String privacyPolicyLink) {
		this.privacyPolicyLink = privacyPolicyLink;
	}

	public void setFAQLink(String faqLink) {
		this.faqLink = faqLink;
	}

	public void setServiceDescriptionLink(String serviceDescriptionLink) {
		this.serviceDescriptionLink = serviceDescriptionLink;
	}

}
