// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.CreateTopicRequest (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class CreateTopicRequest extends AmazonWebServiceRequest {
    private String name;

    public CreateTopicRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
