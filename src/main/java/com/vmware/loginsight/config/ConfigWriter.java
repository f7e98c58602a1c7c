/*
 * Writes configuration sections as one XML document (the blob the daemon merges into its file):
 * a <config> root with one element per section, holding the section's fields as JSON.
 */
package com.vmware.loginsight.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Reader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ConfigWriter {

    /** Root element of the configuration document. */
    public static final String ROOT = "config";

    /** Reads and writes a section's content through its fields alone. */
    public static final ObjectMapper SECTION_MAPPER = new ObjectMapper()
            .setVisibility(new ObjectMapper().getSerializationConfig().getDefaultVisibilityChecker()
                    .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withCreatorVisibility(JsonAutoDetect.Visibility.NONE))
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The XML for the given sections, merged over the document read from base when base is not
     * null (a section replaces the element of the same name); indent asks for an indented document.
     */
    public static String generateConfigXml(List<IConfigSectionHandler> sections, Reader base, boolean indent)
            throws ConfigurationException {
        try {
            Document doc;
            if (base != null) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(base));
            } else {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                doc.appendChild(doc.createElement(ROOT));
            }
            Element root = doc.getDocumentElement();
            // Indentation of a read document is dropped; the transformer indents anew.
            for (Node child = root.getFirstChild(), next; child != null; child = next) {
                next = child.getNextSibling();
                if (child.getNodeType() == Node.TEXT_NODE) {
                    root.removeChild(child);
                }
            }
            for (IConfigSectionHandler section : sections) {
                Element element = doc.createElement(section.getSectionName());
                element.setTextContent(SECTION_MAPPER.writeValueAsString(section));
                for (Node old = root.getFirstChild(); old != null; old = old.getNextSibling()) {
                    if (old.getNodeName().equals(element.getNodeName())) {
                        root.removeChild(old);
                        break;
                    }
                }
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new ConfigurationException("Unable to write the configuration: " + e.getMessage(), e);
        }
    }
}
