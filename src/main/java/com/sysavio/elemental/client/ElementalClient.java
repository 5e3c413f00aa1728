/*
 * Client for an Elemental server's XML REST interface, built on Jersey. Every call goes through
 * createRequest, which appends the path and query parameters and sets XML accept and content
 * types. When both user and apiKey are set, it also adds signed X-Auth headers that expire 30
 * seconds after the request is built. An encrypted launch chains four steps: fetch the profile
 * list, resolve the profile id by name, fetch that profile, then build and post the job XML.
 * Responses are parsed as text: the job id comes from the created job's href, and status fields
 * are read through XPath. Server errors on job posts become ElementalException, while failed
 * profile and status reads throw unchecked IllegalStateException.
 */
package com.sysavio.elemental.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sysavio.elemental.model.Job;
import com.sysavio.elemental.model.Profile;
import com.sysavio.elemental.utils.JaxbMapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ElementalClient {
	private static final Logger logger = Logger
			.getLogger(ElementalClient.class);

	/**
	 * Added to the current time in milliseconds, e.g. a request built at 1000000 gets
	 * X-Auth-Expires "1030000".
	 */
	private static final long AUTH_EXPIRATION_TIME = 30000L;

	// ///////////XPATH constants
	private static final String CREATED_JOB_XPATH = "//job/@href";
	/**
	 * getJobStatus reads this and the next two paths as required elements, so a response missing
	 * any of them throws IllegalStateException.
	 */
	private static final String STATUS_XPATH = "//job/status";
	private static final String PERCENTAGE_XPATH = "//job/pct_complete";
	private static final String USER_DATA_XPATH = "//job/user_data";
	/**
	 * May match several error nodes, and getJobStatus collects them all, but only when the status
	 * reports an error.
	 */
	private static final String ERROR_MESSAGE_XPATH = "//job/error_messages/error/message";

	// ///////////Paths
	private static final String STATUS_REQUEST_PATH = "status";
	/**
	 * Combined with a job id and STATUS_REQUEST_PATH, e.g. id "42" gives "jobs/42/status".
	 */
	private static final String JOBS_REQUEST_PATH = "jobs";
	private static final String PROFILES_REQUEST_PATH = "job_profiles";

	/**
	 * When user or apiKey is null, requests are sent without authentication headers.
	 */
	private String apiKey;
	private String user;
	private WebResource webResource;

	/**
	 * Resolves profile ids from the profile list and builds job XML from a profile, used by
	 * createJobWithEncryption and getProfileSettings.
	 */
	ElementalXMLHandler elementalXMLHandler;

	/**
	 * All other constructors end up here.
	 */
	public ElementalClient(WebResource webResource, String user, String apiKey) {
		this.webResource = webResource;
		this.user = user;
		this.apiKey = apiKey;
		this.elementalXMLHandler = new ElementalXMLHandler();
	}

	/**
	 * With no credentials, every request goes out unsigned.
	 */
	public ElementalClient(WebResource webResource) {
		this(webResource, null, null);
	}

	public ElementalClient(String serverAddress) throws ElementalException {
		this(serverAddress, null, null);
	}

	public ElementalClient(String serverAddress, String user, String apiKey)
			throws ElementalException {
		// The web resource is built before delegating, so a failing SSL setup surfaces as
		// ElementalException from the constructor.
		this(createWebResource(serverAddress), user, apiKey);
	}

	private static WebResource createWebResource(String serverAddress)
			throws ElementalException {
		// Addresses starting with "https" get a client configured with HTTPS properties, and any
		// other address gets a default Jersey client.
		if (serverAddress != null && serverAddress.startsWith("https")) {
			// Server with https
			return Client
					.create(getConfigurationForHTTPSConnections())
					.resource(serverAddress);
		} else {
			// Server with http
			return Client.create().resource(serverAddress);
		}

	}

	/**
	 * Creates a jersey client configuration that verifies server
	 * certificates and host names with the platform defaults
	 * 
	 * @throws ElementalException
	 */
	private static ClientConfig getConfigurationForHTTPSConnections()
			throws ElementalException {
		ClientConfig result = new DefaultClientConfig();
		SSLContext sc = createDefaultSSLContext();
		// Pairs the JVM default hostname verifier with the default SSL context, so certificate and
		// host checks follow the platform's default settings.
		result.getProperties().put(
				HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
				new HTTPSProperties(HttpsURLConnection
						.getDefaultHostnameVerifier(), sc));
		return result;
	}

	private static SSLContext createDefaultSSLContext()
			throws ElementalException {
		try {
			// getDefault can fail when the default context cannot be built, and the failure is
			// wrapped so callers handle only ElementalException.
			return SSLContext.getDefault();
		} catch (Exception e) {
			throw new ElementalException(
					"Can't create SSL Context to connect with Elemental", e);
		}
	}

	/**
	 * Request the work order to be started
	 * 
	 * @param job
	 * @return work order id
	 * @throws ElementalException
	 */
	public String launchJob(Job job) throws ElementalException {
		WebResource.Builder request = createRequest(JOBS_REQUEST_PATH);
		String xmlResponse;
		try {
			// Jersey throws UniformInterfaceException for a non-success status when a String
			// entity is requested, and the server's body is read into the message.
			xmlResponse = request.post(String.class, job);
		} catch (UniformInterfaceException e) {
			String errorResponse = e.getResponse().getEntity(String.class);
			String errorMsg = "Elemental returned the following error message:\n"
					+ errorResponse;
			logger.warn(errorMsg);
			throw new ElementalException(errorMsg, e);
		}
		return getJobIdFromResult(xmlResponse);
	}

	/**
	 * Creates a job and start its execution
	 * 
	 * @param String
	 *            profile
	 * @param String
	 *            source
	 * @param String
	 *            destination
	 * @param String
	 *            encryptionKey
	 * @param String
	 *            userData
	 * @return job id
	 * @throws ElementalException
	 */
	public String launchJobWithEncryption(String profile, String source,
			String destination, String encryptionKey, String userData)
			throws ElementalException {

		// Building the job XML itself issues two GET requests (profile list, then profile), so one
		// launch makes three requests in total.
		String jobXML = createJobWithEncryption(profile, source, destination,
				encryptionKey, userData);

		WebResource.Builder request = createRequest(JOBS_REQUEST_PATH);
		String xmlResponse;
		try {
			xmlResponse = request.post(String.class, jobXML);
		} catch (UniformInterfaceException e) {
			String errorResponse = e.getResponse().getEntity(String.class);
			String errorMsg = "Elemental returned the following error message:\n"
					+ errorResponse;
			logger.warn(errorMsg);
			throw new ElementalException(errorMsg, e);
		}

		String id = getJobIdFromResult(xmlResponse);

		logger.debug(String.format("Job created: %s", id));

		return id;
	}

	/**
	 * Creates an XML Job based on a profile and applies encryption on it
	 * 
	 * @param String
	 *            profile
	 * @param String
	 *            source
	 * @param String
	 *            destination
	 * @param String
	 *            encryptionKey
	 * @param String
	 *            userData
	 * @return job XML
	 * @throws ElementalException
	 */
	protected String createJobWithEncryption(String profile, String source,
			String destination, String encryptionKey, String userData)
			throws ElementalException {

		logger.debug(String
				.format("Creating a job with encryption. Profile: %s.", profile));

		logger.debug("Getting elemental profile list");
		String profilesXML = getProfiles();
		// The profile name is turned into an id through the list, so a name absent from the
		// fetched page cannot be resolved.
		String profileId = elementalXMLHandler.getProfileIdFromProfileList(
				profile, profilesXML);

		logger.debug(String.format(
				"Profile %s found on Elemental List.", profile));

		String profileXML = getProfile(profileId);

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Profile XML: %s", profileXML));
		}
		String jobXML;
		try {
			// Any failure while building the job is rethrown as ElementalException carrying the
			// profile name and the cause's message.
			jobXML = elementalXMLHandler.createJobFromProfile(profileXML,
					source, destination, encryptionKey, userData);
		} catch (Exception e) {
			throw new ElementalException(
					String.format(
							"It was not possible to create a job from this profile: %s. Cause: %s.",
							profile, e.getMessage()), e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Job XML created from Profile: %s",
					jobXML));
		}

		return jobXML;

	}

	protected String getJobIdFromResult(String xmlResponse)
			throws ElementalException {
		// convert String into InputStream
		DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		domFactory.setNamespaceAware(true);
		Document doc = null;
		try {
			// Rejects any response containing a DOCTYPE declaration, so such a response fails
			// parsing and is reported as ElementalException.
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(xmlResponse
					.getBytes("UTF-8")));
		} catch (Exception e) {
			String errorMessage = "It was not possible to parse the Elemental response";
			logger.error(errorMessage, e);
			throw new ElementalException(errorMessage, e);
		}

		// A successful job creation returns a job element whose href attribute points to the new
		// job.
		NodeList xpathResult = applyXPath(doc, CREATED_JOB_XPATH);

		// The response received from Elemental was a status or an error. We
		// were expecting a job creation.
		if (xpathResult.item(0) == null) {
			// A status or error body has no job href, so item(0) is null and this throws unchecked
			// IllegalStateException, unlike the checked parse failure above.
			String errorMsg = "It wasn't possible to create a job. Elemental returned the following message: \n"
					+ xmlResponse;
			logger.error(errorMsg);
			throw new IllegalStateException(errorMsg);
		} else {
			String hrefElement = xpathResult.item(0).getNodeValue();
			// For href "/jobs/123" the last slash is at index 5 and substring(6) gives "123"; an
			// href with no slash yields -1 + 1 = 0, the whole value.
			int lastSlashIndex = hrefElement.lastIndexOf("/");
			return hrefElement.substring(lastSlashIndex + 1);
		}
	}

	/**
	 * Gets a XML Profile from Elemental by using the ID
	 * 
	 * @param profileId
	 * @return profile XML
	 * @throws ElementalException
	 */
	protected String getProfile(String profileId) throws ElementalException {
		// E.g. id "7" gives "job_profiles/7", which is signed as "/job_profiles/7".
		String path = PROFILES_REQUEST_PATH + "/" + profileId;
		logger.debug(String
				.format("Getting profile from Elemental. Path: %s", path));
		WebResource.Builder requestBuilder = createRequest(path);

		try {
			String xmlResponse = requestBuilder.get(String.class);

			if (logger.isDebugEnabled()) {
				logger.debug(String.format(
						"Response received from Elemental: %s", xmlResponse));
			}
			return xmlResponse;
		} catch (UniformInterfaceException e) {
			String errorMsg = String
					.format("It wasn't possible to get the profile with id %s. Message: %s.",
							profileId, e.getResponse().getEntity(String.class));
			logger.error(errorMsg, e);
			// Unchecked, so callers that catch only ElementalException will not see this failure.
			throw new IllegalStateException(errorMsg, e);
		}
	}

	/**
	 * Gets a profile by name and returns it as a profile object.
	 * 
	 * @param profile
	 * @return profile object
	 * @throws ElementalException
	 */
	public Profile getProfileSettings(String profile) throws ElementalException {
		String profilesXML = getProfiles();
		String profileId = elementalXMLHandler.getProfileIdFromProfileList(
				profile, profilesXML);
		String xml = getProfile(profileId);
		try {
			// A JAXB mapping failure becomes IllegalStateException with the raw profile XML in its
			// message.
			return JaxbMapper.fromXml(xml, Profile.class);
		} catch (JAXBException e) {
			String errorMsg = String.format(
					"Failed to parset profile with profile xml: %s. ", xml);
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(errorMsg, e);
		}
	}

	/**
	 * Gets the Elemental Profile List and returns a String with the XML
	 * response
	 * 
	 * @return profile list XML
	 * @throws ElementalException
	 */
	protected String getProfiles() throws ElementalException {
		Map<String, String> queryParam = getProfilesParameters();
		// The query parameters are added to the URL but not to the signed path, which stays
		// "/job_profiles".
		WebResource.Builder requestBuilder = createRequest(PROFILES_REQUEST_PATH,
				queryParam);

		try {
			String xmlResponse = requestBuilder.get(String.class);

			logger.debug(String.format("Response received from Elemental: %s",
					xmlResponse));

			return xmlResponse;
		} catch (UniformInterfaceException e) {
			String errorMsg = String.format(
					"It wasn't possible to get the profile list. Message: %s.",
					e.getResponse().getEntity(String.class));
			logger.error(errorMsg, e);
			throw new IllegalStateException(errorMsg, e);
		}
	}

	private Map<String, String> getProfilesParameters() {
		Map<String, String> queryParam = new HashMap<String, String>();
		// Only the first page of at most 200 profiles is fetched, so name lookups see at most 200
		// entries.
		queryParam.put("page", "1");
		queryParam.put("per_page", "200");
		return queryParam;
	}

	protected WebResource.Builder createRequest(String path) throws ElementalException {
		return createRequest(path, null);
	}

	private WebResource.Builder createRequest(String path, Map<String, String> queryParam)
			throws ElementalException {
		// Each call starts from the base resource, so paths never accumulate across requests.
		WebResource resource = this.webResource.path(path);
		if (queryParam != null) {
			for (Map.Entry<String, String> param : queryParam.entrySet()) {
				// queryParam returns a new WebResource, so the reassignment is needed to keep each
				// parameter; HashMap iteration order decides parameter order.
				resource = resource.queryParam(param.getKey(), param.getValue());
			}
		}
		WebResource.Builder requestBuilder = resource.accept("application/xml")
				.type("application/xml");
		// Headers are computed per request, so each request gets a fresh expiry and key.
		if (useAuthentication()) {
			String expirationTime = String.valueOf(System.currentTimeMillis()
					+ AUTH_EXPIRATION_TIME);
			requestBuilder = requestBuilder
					.header("X-Auth-User", user)
					.header("X-Auth-Expires", expirationTime)
					.header("X-Auth-Key",
							calculateAuthKey(user, path, apiKey, expirationTime));
		}
		return requestBuilder;
	}

	/**
	 * calculates the X-Auth-Key according the following convention:
	 * 
	 * <pre>
	 * 	calculated_key = md5.hexdigest(api_key + md5.hexdigest(path + user + api_key + expires))
	 * </pre>
	 * 
	 * The path is prefixed with "/" when it doesn't start with one.
	 * 
	 * @param path
	 * @throws ElementalException
	 */
	public static String calculateAuthKey(String user, String path,
			String apiKey, String authExpires) throws ElementalException {

		// Normalizes the signed path, e.g. "jobs" becomes "/jobs" while "/jobs" stays unchanged.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		// The inner digest input is path, user, key and expiry joined with no separators, e.g.
		// "/jobs" + user + apiKey + "1030000"; its hex string is then prefixed with apiKey and
		// hashed again.
		return DigestUtils.md5Hex(apiKey
				+ DigestUtils.md5Hex(path + user + apiKey + authExpires));
	}

	private boolean useAuthentication() {
		// Both values are needed, so setting only one of them still sends unsigned requests.
		return this.user != null && this.apiKey != null;
	}

	/**
	 * Receives the id of the work order and returns the status received from
	 * the server
	 * 
	 * @param id
	 *            of the work order
	 * @return job status
	 * @throws ElementalException
	 */
	public JobStatus getJobStatus(String jobId) throws ElementalException {
		WebResource.Builder requestBuilder = createRequest(JOBS_REQUEST_PATH + "/" + jobId
				+ "/" + STATUS_REQUEST_PATH);

		String xmlResponse = null;
		try {
			xmlResponse = requestBuilder.get(String.class);
			logger.debug("Response received from Elemental\n" + xmlResponse);
		} catch (UniformInterfaceException e) {
			String errorResponse = e.getResponse().getEntity(String.class);
			String errorMsg = "It wasn't possible to get the job status for job #"
					+ jobId + ". Error = " + errorResponse;
			logger.error(errorMsg, e);
			throw new IllegalStateException(errorMsg, e);
		}

		// A malformed status body raises ElementalException here, before any field is read.
		Document doc = getDocumentForXml(xmlResponse);

		JobStatus result = new JobStatus();
		result.setStatus(getRequiredXPathElement(doc, STATUS_XPATH));
		result.setPercentage(getRequiredXPathElement(doc, PERCENTAGE_XPATH));
		result.setUserData(getRequiredXPathElement(doc, USER_DATA_XPATH));
		// Error messages are fetched only in the error case, otherwise the list stays unset.
		if (result.isError()) {
			result.setErrorMessages(getElements(doc, ERROR_MESSAGE_XPATH));
		}
		return result;
	}

	private List<String> getElements(Document doc, String xpath)
			throws ElementalException {
		List<String> result = new ArrayList<String>();
		NodeList xpathResult = applyXPath(doc, xpath);
		// When nothing matches, the loop is skipped and an empty list is returned.
		if (xpathResult.item(0) != null) {
			for (int i = 0; i < xpathResult.getLength(); i++) {
				result.add(xpathResult.item(i).getTextContent());
			}
		}
		return result;
	}

	private String getRequiredXPathElement(Document doc, String xpath) throws ElementalException {
		NodeList xpathResult = applyXPath(doc, xpath);
		if (xpathResult.item(0) != null) {
			// Only the first match is used, even if the XPath selects several nodes.
			return xpathResult.item(0).getTextContent();
		} else {
			String errorMsg = "It wasn't possible to get the element '" + xpath
					+ "' for the received XML:\n" + doc.toString();
			logger.warn(errorMsg);
			throw new IllegalStateException(errorMsg);
		}
	}

	/**
	 * Sends a HEAD request to the server. Responses with status 200 or 401 are
	 * accepted; any other status raises an exception.
	 * 
	 * @throws ElementalException
	 **/
	public void heartbeat() throws ElementalException {
		// Targets the base resource with no path and no auth headers, whatever credentials the
		// client holds.
		WebResource.Builder requestBuilder = webResource.accept("application/xml")
				.type("application/xml");

		// head() returns a ClientResponse rather than throwing on error statuses, so the status is
		// checked by hand.
		ClientResponse response = requestBuilder.head();
		int status = response.getStatus();
		// A 401 still passes, so an unauthenticated HEAD against a server that requires
		// credentials counts as a live server.
		if (status != 200
				&& status != 401) {
			String message = "Invalid response received. " + response;
			logger.error(message);
			throw new ElementalException(message);
		}
	}

	/**
	 * Get Dom Document for XML
	 * 
	 * @param xml
	 * 
	 * @return org.w3c.dom.Document - Dom Document
	 * 
	 * @throws ElementalException
	 **/
	private Document getDocumentForXml(String xml) throws ElementalException {
		// convert String into InputStream
		DocumentBuilderFactory domFactory = DocumentBuilderFactory
		.newInstance();
		domFactory.setNamespaceAware(true);
		Document doc = null;
		try {
			// Same DOCTYPE rejection as getJobIdFromResult, with the failure wrapped as
			// ElementalException.
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(xml
					.getBytes("UTF-8")));
		} catch (Exception e) {
			String message = "It was not possible to parse the Elemental response";
			logger.error(message, e);
			throw new ElementalException(message, e);
		}
		return doc;
	}
	
	private NodeList applyXPath(Document doc, String xpathExpression)
			throws ElementalException {
		// A new XPath is built on each call; XPath objects are not thread-safe, so no instance is
		// shared between calls.
		XPath xpath = XPathFactory.newInstance().newXPath();
		Object xpathResult = null;
		try {
			XPathExpression expr = xpath.compile(xpathExpression);
			// Evaluating as NODESET yields a NodeList, which is why the cast below holds.
			xpathResult = expr.evaluate(doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			String message = "It was not possible to apply the following XPath "
					+ xpathExpression + " to the Elemental response:\n" + doc.getTextContent();
			logger.error(message);
			throw new ElementalException(message, e);
		}
		return (NodeList) xpathResult;
	}
}
