/*
 * Holds the registration agreement and privacy policy texts as HTML strings, read-only.
 */
package com.lorbera.user.model;

/**
 * 注册协议、隐私政策等文本（HTML）
 */
public class AppTextTemplateModel {
    private String registerAgreement;
    private String privacyPolicy;

    public String getRegisterAgreement() {
        return registerAgreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
