// Stand-in for the Aliyun SLS Android SDK: project and access credentials.
package com.aliyun.sls.android.core.configuration;

public class Credentials {
    public String instanceId;
    public String endpoint;
    public String project;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public NetworkDiagnosisCredentials networkDiagnosisCredentials;

    /** A new set of network-diagnosis credentials prefilled from this object's fields. */
    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        NetworkDiagnosisCredentials c = new NetworkDiagnosisCredentials();
        c.endpoint = endpoint;
        c.project = project;
        c.accessKeyId = accessKeyId;
        c.accessKeySecret = accessKeySecret;
        c.securityToken = securityToken;
        return c;
    }

    public static class NetworkDiagnosisCredentials {
        public String secretKey;
        public String endpoint;
        public String project;
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
    }
}
