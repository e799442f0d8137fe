// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.GetEndpointAttributesResult (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import java.util.Map;

public class GetEndpointAttributesResult {
    private Map<String, String> attributes;

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public GetEndpointAttributesResult withAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }
}
