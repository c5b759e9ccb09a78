/*
 * Gson-filled holder for the upload authorization returned by the server; it has getters only, so
 * its values come only from deserialization. AuthDetail holds the host, access id, policy,
 * signature and directory used for a form upload.
 */
package com.lorbera.framework.model;

/**
 * 阿里云OSS上传授权
 */
public class AliyunOssAuthModel {
    private AuthDetail authorization;

    public AuthDetail getAuthorization() {
        return authorization;
    }

    /**
     * 表单直传用到的授权信息，上传的key为 dir + 时间戳 + "/" + 文件名
     */
    public static class AuthDetail {
        private String host;
        private String accessid;
        private String policy;
        private String signature;
        private String dir;

        public String getHost() {
            return host;
        }

        public String getAccessid() {
            return accessid;
        }

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return signature;
        }

        public String getDir() {
            return dir;
        }
    }
}
