/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a workflow message as
 * {@code <workflow-message id="" type=""><parameter name="">text</parameter>
 * <parameter name="" type="list"><value/>...</parameter>
 * <command name=""><parameter name=""/></command></workflow-message>}.
 */
public class Marshaller {

    public static Marshaller newMarshaller() {
        return new Marshaller();
    }

    public Document marshal(WorkflowMessage message) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("workflow-message");
        root.setAttribute("id", message.getId());
        root.setAttribute("type", message.getType());
        doc.appendChild(root);
        for (Map.Entry<String, Object> parameter : message.getParameters().entrySet()) {
            Element element = parameter(root, parameter.getKey());
            if (parameter.getValue() instanceof List) {
                element.setAttribute("type", "list");
                for (Object value : (List<?>) parameter.getValue()) {
                    Element valueElement = doc.createElement("value");
                    valueElement.setTextContent(String.valueOf(value));
                    element.appendChild(valueElement);
                }
            } else if (parameter.getValue() != null) {
                element.setTextContent(parameter.getValue().toString());
            }
        }
        WPCLCommand command = message.getCommand();
        if (command != null) {
            Element commandElement = doc.createElement("command");
            commandElement.setAttribute("name", command.getName());
            root.appendChild(commandElement);
            for (Map.Entry<String, String> parameter : command.getParameters().entrySet()) {
                parameter(commandElement, parameter.getKey()).setTextContent(parameter.getValue());
            }
        }
        return doc;
    }

    private Element parameter(Element parent, String name) {
        Element element = parent.getOwnerDocument().createElement("parameter");
        element.setAttribute("name", name);
        parent.appendChild(element);
        return element;
    }
}
