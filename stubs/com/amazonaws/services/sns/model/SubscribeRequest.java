// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.SubscribeRequest (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class SubscribeRequest extends AmazonWebServiceRequest {
    private String topicArn;
    private String protocol;
    private String endpoint;

    public SubscribeRequest(String topicArn, String protocol, String endpoint) {
        this.topicArn = topicArn;
        this.protocol = protocol;
        this.endpoint = endpoint;
    }

    public String getTopicArn() {
        return topicArn;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
