/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads the form that {@link Marshaller} writes; a parameter with values, or of type list, is a list. */
public class Unmarshaller {

    public static WorkflowMessage unmarshal(Document doc) {
        Element root = doc.getDocumentElement();
        if (!"workflow-message".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a workflow message: " + root.getTagName());
        }
        WorkflowMessage message = new WorkflowMessage(root.getAttribute("id"), root.getAttribute("type"));
        for (Element child : children(root, null)) {
            if (child.getTagName().equals("parameter")) {
                List<Element> values = children(child, "value");
                if (values.isEmpty() && !child.getAttribute("type").equals("list")) {
                    message.putValue(child.getAttribute("name"), child.getTextContent());
                } else {
                    List<String> list = new ArrayList<String>();
                    for (Element value : values) {
                        list.add(value.getTextContent());
                    }
                    message.putValue(child.getAttribute("name"), list);
                }
            } else if (child.getTagName().equals("command")) {
                WPCLCommand command = new WPCLCommand(child.getAttribute("name"));
                for (Element parameter : children(child, "parameter")) {
                    command.addParameter(parameter.getAttribute("name"), parameter.getTextContent());
                }
                message.setCommand(command);
            }
        }
        return message;
    }

    private static List<Element> children(Element parent, String tagName) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tagName == null || tagName.equals(node.getNodeName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
