// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.SubscribeResult (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

public class SubscribeResult {
    private String subscriptionArn;

    public String getSubscriptionArn() {
        return subscriptionArn;
    }

    public SubscribeResult withSubscriptionArn(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
        return this;
    }
}
