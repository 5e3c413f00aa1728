/*
 * Converts JAXB-mapped objects to XML text and back, building a fresh JAXBContext for the class on
 * every call.
 */
package com.sysavio.elemental.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Turns JAXB-mapped objects into XML text and back.
 */
public class JaxbMapper {

	public static String toXmlWithFormated(Object object) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter writer = new StringWriter();
		marshaller.marshal(object, writer);
		return writer.toString();
	}

	/**
	 * The cast throws ClassCastException when the document's root maps to a class other than the
	 * one asked for.
	 */
	public static <T> T fromXml(String xml, Class<T> type) throws JAXBException {
		return type.cast(JAXBContext.newInstance(type).createUnmarshaller()
				.unmarshal(new StringReader(xml)));
	}

}
