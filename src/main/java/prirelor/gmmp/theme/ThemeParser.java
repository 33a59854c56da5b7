/*
 * Reads the theme templates XML resource once, during construction, into a map of templates by id
 * and a sorted map from each style to the sorted names of its templates. Each Template element may
 * name a parent through its first attribute. The parent is looked up among templates already read,
 * so it must appear earlier in the file. Any failure is logged and stops reading, which leaves the
 * templates parsed up to that point.
 */
package prirelor.gmmp.theme;

import android.content.Context;
import android.util.Xml;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;

public class ThemeParser {

    // Private Members

    HashMap templatesById = new HashMap<String, ThemeTemplate>();
    ArrayList templateIds = new ArrayList<String>();
    /**
     * Keyed by template style; TreeMap and TreeSet keep both the styles and the names in sorted
     * order.
     */
    TreeMap categories = new TreeMap<String, TreeSet<String>>();

    // Constructor

    public ThemeParser(Context context) {
        parseTemplates(
                context.getResources().openRawResource(R.raw.theme_templates)
        );
    }

    // Private

    private void parseTemplates(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(inputStream, null);

            ThemeTemplate parent;
            ThemeTemplate theme2;
            String inheritsId;

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if ("Template".equals(parser.getName())) {
                        if (parser.getAttributeCount() > 0) {
                            // Reads the first attribute whatever its name; an id that has not been
                            // parsed yet gives a null parent, the same as having no attribute.
                            inheritsId = parser.getAttributeValue(0);
                            parent = (ThemeTemplate) templatesById.get(inheritsId);
                        } else {
                            parent = null;
                        }

                        // The ThemeTemplate constructor consumes the child elements up to the closing
                        // Template tag. A repeated id replaces the map entry, but templateIds then
                        // lists that id twice.
                        theme2 = new ThemeTemplate(parser, parent);

                        // Hash Map
                        templatesById.put(theme2.id, theme2);

                        // Categories
                        addToCategory(theme2.style, theme2.name);

                        // ID Array List
                        templateIds.add(theme2.id);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Catches everything, including errors thrown by ThemeTemplate, so the constructor
            // never throws on bad XML.
            Logger.logException("ThemeParser", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups template names under their style; the TreeSet drops a name that repeats within one
     * style.
     */
    private void addToCategory(String category, String id) {
        TreeSet<String> children;

        children = (TreeSet<String>) categories.get(category);
        if (children == null) {
            children = new TreeSet<String>();
            categories.put(category, children);
        }

        children.add(id);
    }

    // Public

    public HashMap getTemplates() {
        return templatesById;
    }

    public TreeMap getCategories() {
        return categories;
    }

}
