package com.sysavio.elemental.adaptor;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Abstract class for use to specific forms of message dispacthers that need HTTP integration.  This
 * class will handle the marshalling and unmarshalling of workflow messages over the HTTP connection.
 */
public abstract class AbstractMessageDispatcher extends AbstractDispatcher {
    private static final String API_KEY = "apiKey";
    private static final String USER = "user";
    private final static Logger logger = Logger.getLogger(AbstractMessageDispatcher.class);

    public AbstractMessageDispatcher() {
    }

    public AbstractMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Defines the core method call for an IMessageDispatcher
     * @param msg - The message to send
     * @return - The returned message
     * @throws DispatcherException - If there was an error.
     */
    public IMessage send(IMessage msg) throws DispatcherException {
        // A payload that cannot be parsed raises DispatcherException here, before any NACK can be
        // built, since the NACK needs the request message.
        WorkflowMessage workflowMessage = extractWorkflowMessage(msg);

        WorkflowMessage response;
        // Only RuntimeException becomes a NACK; subclasses wrap client exceptions as
        // RuntimeException so that failures reach the workflow as a reply rather than an
        // exception.
        try {
            response = performOperation(workflowMessage);
        } catch (RuntimeException e) {
            String errorMessage = "Failed to perform operation, error: " + e.getMessage();
            response = generateNackMessage(workflowMessage, errorMessage);
            logger.error(errorMessage, e);
        }

        // Both ACK and NACK replies go through the same XML serialization; a marshalling failure
        // is the only way send throws after parsing succeeded.
        return serializeResponse(response);
    }

    /**
	 * Serializes the workflow message to an HTTPMessage using a HTTP payload
	 * @param response - The work flow message from the response
	 * @return - The IMessage containing the serialized workflow message
	 * @throws DispatcherException If there was an error serializing the workflow message
	 */
    private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException
    {
        try
        {
            Document responseDocument = Marshaller.newMarshaller().marshal(response);
            String responseValue = XMLDocumentUtility.convertToString(responseDocument);

            HTTPPayload httpPayload = new HTTPPayload(responseValue);
            return new HTTPMessage(httpPayload);

        } catch (Exception e)
        {
            String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     *  Extract the workflow message from the IMessage
     *  @param msg - The IMessage
     *  @return The Workflow message
     *  @throws DispatcherException If there was a problem extracting the workflow message from the IMessage
     */
    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException
    {
        try
        {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            return Unmarshaller.unmarshal(doc);

        } catch (Exception e)
        {
            String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     * Generates NACK message
     * @param request Request message
     * @param errorMessage Error message content
     * @return WorkflowMessage object
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, final String errorMessage) {
        // The NACK is tied to the request, and the text goes under "error-message" so the workflow
        // can read why the operation failed.
        final WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        response.putValue("error-message", errorMessage);
        return response;
    }

    /**
     * Performs operation with the given workflow message
     * @param workflowMessage Workflow message
     * @return response workflow message
     */
    protected abstract WorkflowMessage performOperation(WorkflowMessage workflowMessage);

    /**
     * Generates the URL object using connection string from the destination
     * @return URL object
     * @throws RuntimeException if the connection string is not a valid URL
     */
    protected URL getConnectionUrl() {
        try {
            // A destination that is not an HTTPDevice leaves the empty string, which URL rejects,
            // so callers get a RuntimeException instead of a default address.
            String connectionUrl = "";
            if (getDestination() instanceof HTTPDevice) {
                connectionUrl = ((HTTPDevice) getDestination()).getUrl();
            }
        	
            return new URL(connectionUrl);
        } catch (MalformedURLException e) {
            String message = "Error while getting preparing url from connections string: ";
            throw new RuntimeException(message, e);
        }
    }

    /**
     * Values are read trimmed, so whitespace-only entries count as missing when enabled() checks
     * them.
     */
    private AuthenticationData getAuthenticationDataFromMessage(WorkflowMessage workflowMessage) {
        String user = Util.getStringValueTrimmed(workflowMessage, USER);
        String apiKey = Util.getStringValueTrimmed(workflowMessage, API_KEY);

        return new AuthenticationData(user, apiKey);
    }

    private AuthenticationData getAuthenticationDataFromConfiguration() {
        // With no configuration, an empty AuthenticationData is returned, so the client receives
        // null user and key.
        if (getConfiguration() == null) {
            return new AuthenticationData();
        }
        String user = getConfiguration().getParameterValue(USER);
        String apiKey = getConfiguration().getParameterValue(API_KEY);

        return new AuthenticationData(user, apiKey);
    }

    /**
     * Returns authentication data (user name and api key) from workflow message or configuration (in this particular order)
     * @param workflowMessage Workflow message
     * @return AuthenticationData object
     */
    protected AuthenticationData getAuthenticationData(WorkflowMessage workflowMessage) {
        // Message credentials win only when both user and apiKey are present; one without the
        // other falls back to configuration entirely, never mixing the two sources.
        AuthenticationData result = getAuthenticationDataFromMessage(workflowMessage);
        if (!result.enabled()) {
            result = getAuthenticationDataFromConfiguration();
        }
        return result;
    }
}
