/*
 * Turns a job-profile XML string into a job XML string, and finds a profile's id in a profile-list
 * XML, using XOM to parse, edit and serialize. createJobFromProfile checks its inputs, then runs a
 * fixed chain of private helpers that each change the same Document in place. The helpers strip
 * ids and the name, description and permalink elements, rename the root, then rewrite destination
 * URIs, resourceid values, the input and user_data before serializing. The helpers keep no fields,
 * so the Document passed between them is the only shared state.
 */
package com.sysavio.elemental.client;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.ParentNode;
import nu.xom.ParsingException;
import nu.xom.Serializer;
import nu.xom.ValidityException;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class ElementalXMLHandler {

	/**
	 * Throws IllegalArgumentException if the root is not job_profile or if source, destination or
	 * encryptionKey is null or empty. userData is not checked here. The root check runs first, so
	 * wrong XML is reported even when the arguments are also blank.
	 */
	public String createJobFromProfile(String profile, String source, String destination, String encryptionKey, String userData) throws ValidityException, ParsingException, IOException {
			
		Document doc = createXmlDocument(profile);
		
		if (!xmlIsAProfile(doc)) {
			throw new IllegalArgumentException("The provided xml is not a profile: \n"+profile);
		}
		if (isBlank(source)) throw new IllegalArgumentException("source can't be blank");
		if (isBlank(destination)) throw new IllegalArgumentException("destiantion can't be blank");
		if (isBlank(encryptionKey)) throw new IllegalArgumentException("encryptionKey can't be blank");
		
		removeIdFields(doc);
		removeName(doc);
		removeDescription(doc);
		removePermalink(doc);
		replaceProfileElementWithJobElement(doc);
		// setDestination and setEncryptionKey throw if the profile lacks the elements they
		// rewrite. input and user_data are appended at the end, so in the output they follow every
		// kept child, input before user_data.
		setDestination(doc, destination);
		setEncryptionKey(doc, encryptionKey);
		setSource(doc, source);
		setUserData(doc, userData);
		
		return serializeXML(doc);
	}

	/**
	 * Returns null unless exactly one job_profile has a name equal to profile. Parse errors, a
	 * wrong root, and the exception thrown below are all wrapped in a new
	 * IllegalArgumentException.
	 */
	public String getProfileIdFromProfileList(String profile, String profileListXML) {
		Builder parser = new Builder();
		
		try {
			Document doc = parser.build(new StringReader(profileListXML));
			
			  if (!xmlIsAProfileList(doc)) {
				  throw new IllegalArgumentException("The provided xml is not a profile list: \n"+profileListXML);
			  }
			 
			 // The name goes through toXPathLiteral so that quotes in it cannot break the
			 // expression.
			 Nodes profilesNode = doc.query("//job_profile_list/job_profile[name="+toXPathLiteral(profile)+"]/@href");
			 if (profilesNode.size()!=1) return null;
			 Node profileNode = profilesNode.get(0);
			 // Every "/job_profiles/" is removed from the href, so "/job_profiles/42" gives "42".
			 return profileNode.getValue().replace("/job_profiles/", "");
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("Error trying to find the profile %s on  Elemental profile list.", profile), e);
		}
	}

	// Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
	private String toXPathLiteral(String value) {
		// String.valueOf turns null into "null", so a null name searches for a profile literally
		// named null.
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		StringBuilder literal = new StringBuilder("concat(");
		// The -1 limit keeps trailing empty parts. For example, a'b"c splits into "a" and "b\"c",
		// giving concat('a', "'", 'b"c').
		String[] parts = text.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) literal.append(", \"'\", ");
			literal.append('\'').append(parts[i]).append('\'');
		}
		return literal.append(')').toString();
	}

	private boolean isBlank(String str) {
		// Only null and empty count as blank; whitespace-only strings pass.
		return str == null || str.isEmpty();
	}

	private boolean xmlIsAProfile(Document doc) {
		return doc.getRootElement().getLocalName().equals("job_profile");
	}

	private boolean xmlIsAProfileList(Document doc) {
		return doc.getRootElement().getLocalName().equals("job_profile_list");
	}

	private String serializeXML(Document doc) throws UnsupportedEncodingException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Output is UTF-8 with 4-space indentation, and the buffer is decoded with the same
	    // charset so that non-ASCII text round-trips.
	    Serializer serializer = new Serializer(baos, "UTF-8");
	    serializer.setIndent(4);
	    serializer.write(doc);
	    
		return baos.toString("UTF-8");
	}

	private void removeDescription(Document doc) {
		removeExistingElements(doc, "/*/description");
	}

	private void removePermalink(Document doc) {
		removeExistingElements(doc, "/*/permalink");
	}

	private void removeName(Document doc) {
		removeExistingElements(doc, "/*/name");
	}

	private void setUserData(Document doc, String userData) {
		removeExistingElements(doc, "/*/user_data");
		
		Element user_data = new Element("user_data");
		user_data.appendChild(userData);
		doc.getRootElement().appendChild(user_data);
	}

	private void removeExistingElements(Document doc, String xpath) {
		// The query result is a separate list, so detaching its nodes inside the loop does not
		// shift the indexes.
		Nodes existingElements = doc.query(xpath);
		if(existingElements.size()>0) {
			for (int i = 0; i < existingElements.size(); i++) {
				existingElements.get(i).detach();
			}
		}
	}

	/**
	 * Top-level input elements are dropped and replaced by input/file_input/uri holding source, so
	 * anything else the old input held is lost.
	 */
	private void setSource(Document doc, String source) {
		removeExistingElements(doc, "/*/input");
		
		Element uri = new Element("uri");
		uri.appendChild(source);
		
		Element file_input = new Element("file_input");
		file_input.appendChild(uri);
		
		Element input = new Element("input");
		input.appendChild(file_input);
		
		doc.getRootElement().appendChild(input);
	}

	private void setEncryptionKey(Document doc, String encryptionKey) {
		// Each resourceid under a verimatrix_settings is replaced by a new one holding
		// encryptionKey. The new one is appended to the same parent, so it becomes that parent's
		// last child.
		Nodes resourceIds = doc.query("//verimatrix_settings/resourceid");
		if (resourceIds.size() == 0) {
			throw new IllegalArgumentException("resourceid element under verimatrix_settings not found");
		}
		for (int i = 0; i < resourceIds.size(); i++) {
			Node resourceId = resourceIds.get(i);
			ParentNode verimatrix_settings = resourceId.getParent();
			resourceId.detach();
			
			Element newResourceId = new Element("resourceid");
			newResourceId.appendChild(encryptionKey);
			verimatrix_settings.appendChild(newResourceId);
		}
	}

	private void setDestination(Document doc, String destination) {
		// Each destination/uri at any depth is replaced the same way, so every destination gets
		// the same URI as its last child.
		Nodes uriFields = doc.query("//destination/uri");
		if (uriFields.size() == 0) {
			throw new IllegalArgumentException("destination element not found on profile");
		}		
		for (int i = 0; i < uriFields.size(); i++) {
			Node uri = uriFields.get(i);
			ParentNode destinationNode = uri.getParent();
			uri.detach();
			
			Element newUri = new Element("uri");
			newUri.appendChild(destination);
			destinationNode.appendChild(newUri);
		}
	}

	private void replaceProfileElementWithJobElement(Document doc) {
		Element profileElement = doc.getRootElement();
		// Renaming keeps the children.
		profileElement.setLocalName("job");
		
		// Attributes are removed from index 0 until none remain.
		while (profileElement.getAttributeCount() > 0) {
			profileElement.removeAttribute(profileElement.getAttribute(0));
		}
	}

	private void removeIdFields(Document doc) {
		// //id matches id elements at any depth, not only the root's children.
		Nodes idFields = doc.query("//id");
		for (int i = 0; i<idFields.size(); ++i) {
			idFields.get(i).detach();
		}
	}

	private Document createXmlDocument(String profile) throws ParsingException, ValidityException, IOException {
		Builder parser = new Builder();
		return parser.build(new StringReader(profile));
	}
}
