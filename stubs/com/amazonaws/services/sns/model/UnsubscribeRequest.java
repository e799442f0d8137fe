// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.UnsubscribeRequest (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class UnsubscribeRequest extends AmazonWebServiceRequest {
    private String subscriptionArn;

    public UnsubscribeRequest(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
    }

    public String getSubscriptionArn() {
        return subscriptionArn;
    }
}
