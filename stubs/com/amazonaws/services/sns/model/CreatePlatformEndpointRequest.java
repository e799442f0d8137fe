// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.CreatePlatformEndpointRequest (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

/**
 * The SDK's request also carries CustomUserData and Attributes, which this stub lacks.
 */
public class CreatePlatformEndpointRequest extends AmazonWebServiceRequest {
    private String platformApplicationArn;
    private String token;

    public String getPlatformApplicationArn() {
        return platformApplicationArn;
    }

    public CreatePlatformEndpointRequest withPlatformApplicationArn(String platformApplicationArn) {
        this.platformApplicationArn = platformApplicationArn;
        return this;
    }

    public String getToken() {
        return token;
    }

    public CreatePlatformEndpointRequest withToken(String token) {
        this.token = token;
        return this;
    }
}
