// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.SetEndpointAttributesRequest (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.Map;

/**
 * Only the fluent with-methods exist here; the SDK class also has plain setters.
 */
public class SetEndpointAttributesRequest extends AmazonWebServiceRequest {
    private String endpointArn;
    private Map<String, String> attributes;

    public String getEndpointArn() {
        return endpointArn;
    }

    public SetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public SetEndpointAttributesRequest withAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }
}
