// Stand-in for the AWS SDK's com.amazonaws.services.sns.AmazonSNSClient (aws-android-sdk-sns): instead
// of calling Amazon SNS it is a plain in-memory SNS service for this process, shared by all clients,
// keeping platform endpoints with their attributes, topics and subscriptions. Errors are thrown as SNS
// reports them. Topics belong to the account below, which the app's amazon_account_num names.
package com.amazonaws.services.sns;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the SDK client, no call here makes a network request: state lives in static maps, so
 * every client instance in the process sees the same endpoints, topics and subscriptions.
 */
public class AmazonSNSClient extends AmazonWebServiceClient {

    static final String ACCOUNT = "123456789012";

    // endpoint ARN -> attributes ("Token", "Enabled")
    private static final Map<String, Map<String, String>> sEndpoints = new HashMap<String, Map<String, String>>();
    // topic ARN -> subscription ARN -> endpoint ARN
    private static final Map<String, Map<String, String>> sTopics = new HashMap<String, Map<String, String>>();

    private String mRegion = "us-east-1";

    // Nothing leaves the process, so requests are not signed with the credentials.
    public AmazonSNSClient(AWSCredentialsProvider credentialsProvider) {
        super(new ClientConfiguration());
    }

    @Override
    public void setRegion(Region region) {
        super.setRegion(region);
        mRegion = region.getName();
    }

    /**
     * One endpoint per token and application: asking again with the same token gives the same
     * endpoint, unless its attributes have changed since, which SNS refuses naming that endpoint.
     */
    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        String appArn = request.getPlatformApplicationArn();
        String token = request.getToken();
        // Only the shape of the ARN is checked here, whereas SNS also refuses a platform
        // application that does not exist; this stub never looks applications up.
        if (appArn == null || !appArn.startsWith("arn:aws:sns:") || !appArn.contains(":app/")) {
            throw new InvalidParameterException("Invalid parameter: PlatformApplicationArn");
        }
        if (token == null || token.length() == 0) {
            throw new InvalidParameterException("Invalid parameter: Token");
        }
        String prefix = appArn.replace(":app/", ":endpoint/") + "/";
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("Token", token);
        attributes.put("Enabled", "true");
        synchronized (sEndpoints) {
            for (Map.Entry<String, Map<String, String>> e : sEndpoints.entrySet()) {
                if (e.getKey().startsWith(prefix) && token.equals(e.getValue().get("Token"))) {
                    if (e.getValue().equals(attributes)) {
                        return new CreatePlatformEndpointResult().withEndpointArn(e.getKey());
                    }
                    throw new InvalidParameterException("Invalid parameter: Token Reason: Endpoint " + e.getKey()
                            + " already exists with the same token, but different attributes.");
                }
            }
            String arn = prefix + UUID.randomUUID();
            sEndpoints.put(arn, attributes);
            return new CreatePlatformEndpointResult().withEndpointArn(arn);
        }
    }

    public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
        synchronized (sEndpoints) {
            return new GetEndpointAttributesResult().withAttributes(
                    new HashMap<String, String>(endpoint(request.getEndpointArn())));
        }
    }

    public void setEndpointAttributes(SetEndpointAttributesRequest request) {
        synchronized (sEndpoints) {
            endpoint(request.getEndpointArn()).putAll(request.getAttributes());
        }
    }

    // Creating a topic that exists already returns it.
    public CreateTopicResult createTopic(CreateTopicRequest request) {
        String arn = "arn:aws:sns:" + mRegion + ":" + ACCOUNT + ":" + request.getName();
        synchronized (sEndpoints) {
            if (!sTopics.containsKey(arn)) {
                sTopics.put(arn, new HashMap<String, String>());
            }
        }
        return new CreateTopicResult().withTopicArn(arn);
    }

    // Only application endpoints are kept here; subscribing one twice returns the first subscription.
    public SubscribeResult subscribe(SubscribeRequest request) {
        synchronized (sEndpoints) {
            Map<String, String> subscriptions = sTopics.get(request.getTopicArn());
            if (subscriptions == null) {
                throw new NotFoundException("Topic does not exist");
            }
            // Other protocols that SNS accepts, such as http, email or sqs, are refused by this
            // stub with InvalidParameter.
            if (!"application".equals(request.getProtocol())) {
                throw new InvalidParameterException("Invalid parameter: Protocol");
            }
            if (!sEndpoints.containsKey(request.getEndpoint())) {
                throw new InvalidParameterException("Invalid parameter: Endpoint Reason: Endpoint does not exist");
            }
            for (Map.Entry<String, String> e : subscriptions.entrySet()) {
                if (e.getValue().equals(request.getEndpoint())) {
                    return new SubscribeResult().withSubscriptionArn(e.getKey());
                }
            }
            String arn = request.getTopicArn() + ":" + UUID.randomUUID();
            subscriptions.put(arn, request.getEndpoint());
            return new SubscribeResult().withSubscriptionArn(arn);
        }
    }

    public void unsubscribe(UnsubscribeRequest request) {
        synchronized (sEndpoints) {
            for (Map<String, String> subscriptions : sTopics.values()) {
                if (subscriptions.remove(request.getSubscriptionArn()) != null) {
                    return;
                }
            }
        }
        throw new NotFoundException("Subscription does not exist");
    }

    private static Map<String, String> endpoint(String arn) {
        Map<String, String> attributes = sEndpoints.get(arn);
        if (attributes == null) {
            throw new NotFoundException("Endpoint does not exist");
        }
        return attributes;
    }
}
