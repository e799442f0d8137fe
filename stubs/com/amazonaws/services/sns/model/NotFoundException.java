// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.NotFoundException (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonServiceException;

public class NotFoundException extends AmazonServiceException {
    public NotFoundException(String message) {
        super(message);
        setServiceName("AmazonSNS");
        setErrorCode("NotFound");
        setErrorType(ErrorType.Client);
        setStatusCode(404);
    }
}
