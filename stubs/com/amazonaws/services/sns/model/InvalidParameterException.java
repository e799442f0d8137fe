// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.InvalidParameterException (part of the in-memory SNS stand-in;
// see AmazonSNSClient).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonServiceException;

public class InvalidParameterException extends AmazonServiceException {
    public InvalidParameterException(String message) {
        super(message);
        setServiceName("AmazonSNS");
        setErrorCode("InvalidParameter");
        setErrorType(ErrorType.Client);
        setStatusCode(400);
    }
}
