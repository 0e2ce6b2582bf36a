package com.gartaro.jseditor.widget;

import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class is used to translate key to an external translated value to local language. Now it used to translate
 * the APIs for JavaScript.
 *
 */
public class XmlI18NEnablement
{
   private ResourceBundle bundle = null;
   private DOMBuilder builder = new DOMBuilder();
   private XMLOutputter xml = new XMLOutputter();

   /**
    * construct the xml i18n with given ResourceBundle. ResourceBundle used to search for the key
    * and translate to the value.
    *
    * @param bundle
    */
   public XmlI18NEnablement(ResourceBundle bundle)
   {
      this.bundle = bundle;
   }

   /**
    * used to translate the XML doc that contain keys.
    *
    * @param doc
    */
   public void globalizeAPIDocXml(Document doc)
   {
      Element start = doc.getRootElement();
      goThroughDomTree(start);
   }

   /**
    * Serializes the whole document to an XML string.
    */
   public String parseXML(Document doc)
   {
      return xml.outputString(doc);
   }

   /**
    * Recursive walk. In "documentation" and "parameter" elements, the trimmed text is a bundle
    * key, and these elements are not descended into. Every other element is searched recursively.
    */
   private void goThroughDomTree(Element start)
   {
      List<Element> eleList = start.getChildren();
      for(int n=0;n<eleList.size();n++)
      {
         Element child=eleList.get(n);
         if (child.getName()!=null && (child.getName().equals("documentation")|| child.getName().equals("parameter")))
         {
            String key = child.getText().trim();
            // Keys missing from the bundle leave the original text unchanged.
            if (bundle.containsKey(key))
            {
               String value = bundle.getString(key);
               // remove old content (the content list is live, so walk it backwards)
               List removedList = child.getContent();
               for (int i = removedList.size() - 1; i >= 0; i--)
                  child.removeContent((Content) removedList.get(i));
               // add new text CDATA
               child.addContent(value);
            }
         }
         else
            goThroughDomTree(child);
      }
   }
}
