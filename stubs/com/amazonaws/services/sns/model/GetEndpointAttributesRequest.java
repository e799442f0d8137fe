// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.GetEndpointAttributesRequest (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class GetEndpointAttributesRequest extends AmazonWebServiceRequest {
    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public GetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }
}
