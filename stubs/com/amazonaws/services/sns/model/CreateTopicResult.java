// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.CreateTopicResult (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

public class CreateTopicResult {
    private String topicArn;

    public String getTopicArn() {
        return topicArn;
    }

    public CreateTopicResult withTopicArn(String topicArn) {
        this.topicArn = topicArn;
        return this;
    }
}
