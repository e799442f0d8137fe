// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.CreatePlatformEndpointResult (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {
    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public CreatePlatformEndpointResult withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }
}
