package com.belletec.eventAnalyzer.data;

/**
 * A channel's key pair and ingest endpoint, with the nonce and timestamp of the request being
 * signed. The signed URL is the path; requests go to the endpoint followed by that path.
 */
public class IngestSignature {
    private static final String PATH = "/v1/collect";
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String endPoint;
    private String nonce = "";
    private String timestamp = "";
    private String body = "";
    private int channelType;

    public IngestSignature(String accessKeyId, String accessKeySecret, String endPoint) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.endPoint = endPoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getMethod() {
        return "POST";
    }

    public String getUrl() {
        return PATH;
    }

    public String getSendUrl() {
        String base = endPoint.endsWith("/") ? endPoint.substring(0, endPoint.length() - 1) : endPoint;
        return base + PATH;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
